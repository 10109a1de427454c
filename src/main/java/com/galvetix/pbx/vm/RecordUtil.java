/*
 * Drives a phone dialogue that records the caller into a file and then reads one DTMF key to
 * choose what happens next: record more, erase and record again, play the recording back, or
 * finish. The protected record and confirm steps each return one of the RC_ codes. The public
 * record and recordAndReconfirm loops switch on that code until RC_END, then return the key held
 * in the shared terminatechar field. recordOnce and simpleRecordAndConfirm are one-pass variants
 * with their own menus. Every step writes terminatechar, so two dialogues running at the same time
 * on one instance would overwrite each other's result.
 */
package com.galvetix.pbx.vm;

import com.galvetix.lite.AryLst;
import com.galvetix.pbx.IVRService;
import com.galvetix.pbx.InputValue;
import com.galvetix.pbx.SystemLog;
import com.galvetix.tel.PlayParam;
import com.galvetix.tel.RecordParam;
import com.galvetix.tel.TelUtil;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * 録音に関するユーティリティの基底クラスです。録音用IVRで共通の機能を実装しています。
 */
public class RecordUtil
        implements
            InputValue {
    /**
     * State codes passed between the protected steps and the dispatch loops: 500 appends more
     * recording, 501 erases the file and records again, 502 plays it back for confirmation, and
     * 503 ends the dialogue.
     */
    public final static int RC_RECORDING = 500;
    public final static int RC_ERASEANDRECORDING = 501;
    public final static int RC_CONFIRM = 502;
    public final static int RC_END = 503;

    protected final IVRSessionInfo ivr;
    protected final SipTelephoneProvider pvd;
    protected final SipTelephone phone;
    protected final Properties prop;
    protected final IVRService service;
    /**
     * Holds the key that ended the dialogue and is returned by the public methods. '-' means no
     * key, '!' means the call was disconnected, 'x' means the recorder returned code 8, and any
     * other value is the DTMF key pressed. Each public loop resets it to '-'.
     */
    protected char terminatechar = '-';
    /**
     * 最小録音時間です。 最小録音時間に満たない場合、録音時間終了のメッセージを再生し、次の操作を促します。
     * 
     * @see #record
     */
    public static int MIN_RECORDING_TIME = 1000;

    /**
     * コンストラクタです。
     */
    public RecordUtil(IVRSessionInfo ivr, SipTelephoneProvider pvd,
            SipTelephone phone, Properties prop, IVRService service) {
        this.ivr = ivr;
        this.pvd = pvd;
        this.phone = phone;
        this.prop = prop;
        this.service = service;
    }

    /**
     * 録音内容の確認メニュー
     * 
     * <pre>
     *  &quot;5:録音 7:確認　*:録音をやり直す&quot;
     * </pre>
     */
    protected int confirm(File fnaiyo, PlayParam starPlay, PlayParam prefix,
            PlayParam suffix, String keys, int timeout, int maxlen)
            throws IOException {
        // Builds a single prompt sequence of prefix, the recorded file and suffix, so the caller
        // can press a key at any point during the playback.
        AryLst lst = new AryLst(4);
        /* play prefix, recorded message and suffix */
        lst.add(prefix);
        PlayParam pay_naiyo = new PlayParam();
        pay_naiyo.setFileName(fnaiyo.getAbsolutePath());
        lst.add(pay_naiyo);
        lst.add(suffix);
        PlayParam[] playprompts = new PlayParam[lst.size()];
        lst.toArray(playprompts);
        lst.clear();

        // Appends the menu keys 7, 5 and * to the caller's terminating keys so that inputOneDtmf
        // accepts them. Strings are immutable, so the caller's own string is not changed.
        keys += "75*";
        char key0 = ivr.ply.inputOneDtmf(playprompts, timeout, keys, maxlen);
        // 7 returns to this same playback, * plays starPlay (if set) and then erases, and 5
        // appends more recording. Any other returned character is stored as the terminating key
        // and ends the dialogue.
        switch (key0) {
            case '7' :
                return RC_CONFIRM; // RC;
            case '*' :
                if (starPlay != null)
                    phone.play(starPlay);
                return RC_ERASEANDRECORDING; // return;
            case '5' :
                return RC_RECORDING; // RC;
            default :
                terminatechar = key0;
                return RC_END; // return;
        }
    }

    /**
     * 録音を実行します。<br>
     * 
     * 録音を開始して留守番メッセージのファイルに書き込みます。 既にファイルに書き込まれたデータ量を測定し、最大録音サイズを下回った場合に、録音を行います。
     * 最大録音サイズを上回っているか、一定の時間（MIN_RECORDING_TIME未満）しか残っていない場合は録音は行いません。
     * 
     * @param f
     *            ファイル名
     * @param maxsize
     *            最大録音サイズ
     * @param recording
     *            録音再生メッセージのパラメータ
     * @param recmax
     *            最大録音サイズ到達後に再生するメッセージのパラメータ
     * @param naiyo
     *            * が入力された場合に再生するメッセージのパラメータ
     * @param keys
     *            キー入力定義
     * @return 処理が終了した場合 RC_END
     * @see #MIN_RECORDING_TIME
     */
    protected int record(File f, int maxsize, PlayParam recording,
            PlayParam recmax, PlayParam naiyo, String keys, int timeout,
            int maxlen) throws IOException {
        // Converts the bytes already written into the unit of maxsize by dividing by 8. Example: a
        // 16000-byte file with maxsize 6000 gives 2000 written and 4000 remaining. That is at
        // least MIN_RECORDING_TIME (1000), so recording continues with a limit of 4000.
        int sizewrttn = (int) f.length() / 8;
        int sizeremain = maxsize - sizewrttn;
        // Drops DTMF that is already buffered, so keys pressed earlier are not read as the choice
        // that follows the recording.
        phone.clearDTMF();
        if (f != null && sizeremain >= MIN_RECORDING_TIME) { /* Record */
            /* record to f */
            RecordParam param = new RecordParam(f.getAbsolutePath(), sizeremain);
            int storecode = phone.record(param);
            // -10 is logged as a file write error. It is also excluded from the disconnect test
            // below, so the dialogue goes on to the menu.
            if (storecode == -10) {
                SystemLog.out.error(SystemLog
                        .format(SystemLog.FIEL_WRITE_ERROR
                                + " ("
                                + param.getRecordFileName() + ")"));
            }
            // Removes a zero-length file left by an empty recording, so a later length check or
            // playback does not see an empty file.
            if (f.isFile() && f.length() == 0) {
                f.delete();
            }
            // A disconnect result ends with '!' and result code 8 ends with 'x'. Both skip the
            // menu.
            if (storecode != -10
                    && TelUtil.isDisconnect(storecode)) {
                terminatechar = '!';
                return RC_END; // return;
            } else if (storecode == 8) {
                terminatechar = 'x';
                return RC_END; // return;
            }
            // A key is popped only when record returns 1. A zero char becomes '-', and any
            // exception from popOneDTMF is swallowed, which leaves '-'.
            char key0 = '-';
            try {
                if (storecode == 1) {
                    key0 = phone.popOneDTMF();
                    if (key0 == (char) 0)
                        key0 = '-';
                }
            } catch (Exception e) {
                // ignored when popOneDTMF() not found
            }
            // 5, * and 7 return their states directly. Another key ends the dialogue only if it is
            // in keys; anything else, including '-', falls through to the menu below.
            switch (key0) {
                case '5' :
                    return RC_RECORDING; // return;
                case '*' :
                    // Re-Record
                    return RC_ERASEANDRECORDING; // return;
                case '7' :
                    return RC_CONFIRM; // return;
                default :
                    if (keys.indexOf(key0) < 0) {
                        break;
                    }
                    terminatechar = key0;
                    return RC_END; // return;
            }
        }
        /* */
        /* 録音済み、または-w < size の場合、もう一度録音のオプション */
        /* */
        int wttn2 = maxsize - (int) f.length() / 8;
        PlayParam p = recording;
        if (wttn2 < MIN_RECORDING_TIME) {
            p = recmax;
        }
        keys += "75*";
        phone.clearDTMF();
        char key = ivr.ply.inputOneDtmf(p, timeout, keys, maxlen);
        // * plays naiyo with DTMF ignored before the erase. Any other key, including one that is
        // not in keys, ends the dialogue.
        switch (key) {
            case '5' :
                return RC_RECORDING; // return;
            case '*' :
                // Re-record
                if (naiyo != null)
                    ivr.ply.playDtmfIgnore(naiyo);
                return RC_ERASEANDRECORDING; // return;
            case '7' :
                return RC_CONFIRM; // return;
        }
        /* 以外のキーは終了 */
        terminatechar = key;
        return RC_END; // return;
    }

    /**
     * 録音を実行します。<br>
     * 
     * 録音開始の口上を再生した後、録音を開始して留守番メッセージのファイルに書き込みます。 既にファイルに書き込まれたデータ量を測定し、最大録音サイズを下回った場合に、録音を行います。
     * 最大録音サイズを上回っているか、一定の時間（MIN_RECORDING_TIME未満）しか残っていない場合は録音は行いません。
     * isRinList が false の場合、録音中はDTMFで録音を停止しません。 録音完了後は、以下のメニューを再生し、DTMFを確認します。
     * 
     * <pre>
     *  &quot;*:送信しない その他:送信する&quot;
     * </pre>
     * 
     * @param f
     *            ファイル名
     * @param max
     *            最大録音サイズ
     * @param recording
     *            録音完了後に再生するメニューのパラメータ
     * @param notsend
     *            送信しない場合に再生するメッセージ
     * @param recstart
     *            録音開始前に再生するメッセージ
     * @param timeout
     *            タイムアウト(msec)
     * @return 入力されたキー。* の場合は送信しない
     */
    public char recordOnce(File f, int max, PlayParam recording, PlayParam notsend,
            PlayParam recstart, int timeout, int maxlen, boolean isRinList)
            throws IOException {
        // Uses the same remaining-space calculation as record. The recstart prompt is played
        // before DTMF is cleared, so keys pressed during it are thrown away.
        int sizewrttn = (int) f.length() / 8;
        int sizeremain = max - sizewrttn;
        /* 録音開始の口上 */
        if (recstart != null) {
            phone.play(recstart);
        }
        phone.clearDTMF();
        if (f != null && sizeremain >= MIN_RECORDING_TIME) { /* Record */
            /* record to f */
            int storecode;
            RecordParam param = new RecordParam(f.getAbsolutePath(), sizeremain);
            // When isRinList is false, every DTMF key is marked as non-stopping, so the recording
            // runs to its limit. The previous setting is restored in finally even if record
            // throws.
            if (isRinList) {
                storecode = phone.record(param);
            } else {
                final String defaultStop = phone.getNonStopDtmfs();
                try {
                    phone.setNonStopDtmfs("0123456789ABCD*#");
                    storecode = phone.record(param);
                } finally {
                    phone.setNonStopDtmfs(defaultStop);
                }
            }

            if (storecode == -10) {
                SystemLog.out.error(SystemLog
                        .format(SystemLog.FIEL_WRITE_ERROR
                                + " ("
                                + param.getRecordFileName() + ")"));
            }
            if (f.isFile() && f.length() == 0) {
                f.delete();
            }
            // A disconnect returns '!' and result code 8 returns 'x' at once, and the file is
            // kept.
            if (storecode != -10
                    && TelUtil.isDisconnect(storecode)) {
                terminatechar = '!';
                return terminatechar; // return;
            } else if (storecode == 8) {
                terminatechar = 'x';
                return terminatechar; // return;
            }
            char key0 = '-';
            try {
                if (storecode == 1) {
                    key0 = phone.popOneDTMF();
                    if (key0 == (char) 0)
                        key0 = '-';
                }
            } catch (Exception e) {
            }
            // Only a '#' that stopped the recording returns at once. Any other key still leads to
            // the send menu.
            if ('#' == key0) {
                terminatechar = key0;
                return terminatechar; // return;
            }
        }
        /* */
        /* 録音済み、または-w < size の場合、送信 */
        /* */
        int wttn2 = max - (int) f.length() / 8;
        PlayParam p = recording;
        // The send menu accepts only # and *.
        String keys = "#*";
        phone.clearDTMF();
        char key = ivr.ply.inputOneDtmf(p, timeout, keys, maxlen);
        // * plays notsend, deletes the recording and returns '*'. Any other result, including a
        // timeout value, is returned as it is and the file is kept for sending.
        switch (key) {
            case '*' :
                if (notsend != null)
                    ivr.ply.playDtmfIgnore(notsend);
                f.delete(); // 送信しない
                terminatechar = '*';
                return terminatechar; // return;
        }
        /* 以外のキーは送信 */
        terminatechar = key;
        return terminatechar; // return
    }

    /**
     * 録音を実行します。
     * 
     * @param maxsize
     *            最大録音時間
     * @param f
     *            出力ファイル
     * @param prompt_budy_rec
     *            録音後に再生する口上
     * @param prompt_myrec
     *            最大録音時間到達後に再生する口上
     * @param filerec
     *            録音をやり直す場合に再生する口上
     * @param prompt_confirm
     *            録音確認時、録音内容の前に再生する口上
     * @param prompt_userinput
     *            録音確認時、録音内容の後に再生する口上
     * @param phonestop
     *            録音開始前に再生する口上
     * @param keys
     *            終了とするDTMFキーの設定
     * @param timeout
     *            タイムアウト
     * @param maxlen
     *            入力される可能性のある最大桁数
     * @param returnOnStar
     *            trueの場合、録音をやり直す操作で '-' を返して終了する
     */
    public char record(int maxsize, File f, PlayParam prompt_budy_rec,
            PlayParam prompt_myrec, PlayParam filerec, PlayParam prompt_confirm,
            PlayParam prompt_userinput, PlayParam phonestop, String keys,
            int timeout, int maxlen, boolean returnOnStar) {
        terminatechar = '-';
        int code = RecordUtil.RC_RECORDING;
        // Loop in which each case sets the next state. It starts by recording, and only RC_END, an
        // erase with returnOnStar set, or an exception leaves the loop.
        do {
            try {
                switch (code) {
                    case RecordUtil.RC_RECORDING ://
                    default :
                        // 録音開始前の口上
                        if (phonestop != null) {
                            phone.play(phonestop);
                        }
                        // filerec is passed as the prompt that is played when * is pressed during
                        // the post-recording menu.
                        code = record(f, maxsize, prompt_budy_rec,
                                prompt_myrec, filerec, keys, timeout, maxlen);
                        break;
                    case RecordUtil.RC_ERASEANDRECORDING ://
                        f.delete();
                        code = RecordUtil.RC_RECORDING;
                        // With returnOnStar set, erasing ends the dialogue with '-' after the file
                        // has been deleted. Otherwise the loop records again.
                        if (returnOnStar) {
                            return '-';
                        }
                        break;
                    case RecordUtil.RC_CONFIRM ://
                        code = confirm(f, filerec, prompt_confirm,
                                prompt_userinput, keys, timeout, maxlen);
                        break;
                    case RecordUtil.RC_END :
                        return terminatechar;
                }
            } catch (Exception e) {
                // IOException, Exception of play file is not found...
                Dump.out.error("", e);
                // Any exception is logged and breaks the loop. The method then returns whatever
                // terminatechar holds at that point, which is '-' unless a step had already set
                // it.
                break;
            }
        } while (true);
        return terminatechar;
    }

    /**
     * Works like record, with two differences. The recording step accepts only '#' as an extra
     * ending key, and the end of a recording always leads to playback. So the caller's keys are
     * honoured only in the confirm menu, and an erase always leads to a new recording.
     */
    public char recordAndReconfirm(int maxsize, File f,
            PlayParam prompt_budy_rec, PlayParam prompt_myrec,
            PlayParam filerec, PlayParam prompt_confirm,
            PlayParam prompt_userinput, PlayParam phonestop, String keys,
            int timeout, int maxlen) {
        terminatechar = '-';
        int code = RecordUtil.RC_RECORDING;
        do {
            try {
                switch (code) {
                    case RecordUtil.RC_RECORDING ://
                    default :
                        // 録音開始前の口上
                        if (phonestop != null) {
                            phone.play(phonestop);
                        }
                        code = record(f, maxsize, prompt_budy_rec,
                                prompt_myrec, filerec, "#", timeout, maxlen);
                        // Turns the end of a recording into the confirm playback, so the caller
                        // always hears the recording before the dialogue can finish.
                        if (code == RecordUtil.RC_END) {
                            code = RecordUtil.RC_CONFIRM;
                        }
                        break;
                    case RecordUtil.RC_ERASEANDRECORDING ://
                        f.delete();
                        code = RecordUtil.RC_RECORDING;
                        break;
                    case RecordUtil.RC_CONFIRM ://
                        code = confirm(f, filerec, prompt_confirm,
                                prompt_userinput, keys, timeout, maxlen);
                        break;
                    case RecordUtil.RC_END :
                        if (terminatechar == '!') {
                            /* Disconnect */
                        }
                        return terminatechar;
                }
            } catch (Exception e) {
                // IOException, Exception of play file is not found...
                Dump.out.error("", e);
                break;
            }
        } while (true);
        return terminatechar;
    }

    /**
     * 1件の録音と確認のメニューを出します。
     * 
     * @param prompt
     *            録音ガイダンス音声
     * @param sec
     *            録音する最長時間
     * @param f
     *            録音する音声ファイル
     * @param tooshort
     *            録音が短すぎる場合に再生する音声
     * @param naiyo_prefix
     *            録音内容の再生時、録音内容の前に再生する音声
     * @param naiyo_postfix
     *            録音内容の再生時、録音内容の後に再生する音声
     * @param phonestop
     *            録音開始前に再生する音声
     * @param timeout
     *            確認時にDMTF入力を受け付ける時間(ミリ秒)
     * @param maxlen
     *            確認時に受け付けるDMTFの桁数、および録音のやり直し回数
     * @return 送信は #, 中止は - またはその他の入力キー, 電話が切れている場合 !
     */
    public char simpleRecordAndConfirm(PlayParam prompt, int sec, File f,
            PlayParam tooshort, PlayParam naiyo_prefix,
            PlayParam naiyo_postfix, PlayParam phonestop, int timeout,
            int maxlen) {

        RecordParam recparam;
        // maxlen serves as the number of recording attempts. If maxlen is 0 or less, the loop is
        // skipped and the method deletes the file and returns '-'.
        for (int i = 0; i < maxlen; ++i) {
            // GUIDE
            {
                // The guide can be cut short by a key. Only '!' (disconnected) is acted on, and
                // any other key is ignored.
                char key0 = ivr.ply.playAndGetOneDtmfIfPushed(prompt);
                // DISCONNECTED
                if (key0 == '!') {
                    return '!';
                }
            }
            phone.clearDTMF();
            // BEEP
            ivr.ply.playDtmfIgnore(phonestop);
            // RECORD
            recparam = new RecordParam(f.getAbsolutePath(), sec);
            // Records up to sec into f. A result of -10 is only logged, and the length check below
            // decides what happens next.
            int resultcode = phone.record(recparam);
            if (resultcode == -10) {
                SystemLog.out.error(SystemLog
                        .format(SystemLog.FIEL_WRITE_ERROR
                                + " ("
                                + recparam.getRecordFileName() + ")"));
            }
            phone.clearDTMF();
            // Here the file length in bytes is compared directly with MIN_RECORDING_TIME. A
            // missing or short file plays tooshort, is deleted and uses up one attempt.
            if (!f.isFile() || f.length() < MIN_RECORDING_TIME) {
                // SHORT
                phone.play(tooshort);
                phone.clearDTMF();
                if (f.isFile()) {
                    f.delete();
                }
                continue; // SHORT
            }
            // NORMAL
            // CONFIRM PLAY
            PlayParam playconfirm = new PlayParam();
            playconfirm.setFileName(f.getAbsolutePath());
            PlayParam[] playprompts = new PlayParam[3];
            playprompts[0] = naiyo_prefix;
            playprompts[1] = playconfirm;
            playprompts[2] = naiyo_postfix;
            // CONFIRM
            char key = ivr.ply.inputOneDtmf(playprompts, timeout, "#*",
                    maxlen);
            // # keeps the file and returns '#'. * deletes the file and records again. Any other
            // key deletes the file and returns that key.
            switch (key) {
                case '#' :
                    /* 送信する */
                    return key;
                case '*' :
                    /* 録音をやり直す */
                    f.delete();
                    break;
                default :
                    /* それ以外の場合は、録音を削除して終了 */
                    f.delete();
                    return key;
            }
        }
        /* 送信失敗 */
        f.delete();
        // Reached when no attempt ended with '#'. The recording has already been deleted just
        // above.
        return '-';
    }

}
