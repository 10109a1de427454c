/*
 * Handles a mail event by calling the abstract sendEmail once for each recipient and then deleting
 * the event's file. Delivery itself is left to subclasses. The public static fields hold the mail
 * server and account settings that all instances share. processEvent accepts only MailEventObj.
 * Its userinfos field is either a List, handled element by element in order, or a single object
 * passed as is.
 */
package com.galvetix.pbx.vm;

import com.galvetix.pbx.SystemLog;
import com.galvetix.util.Util;
import com.galvetix.util.event.EventObj;
import com.galvetix.util.event.EventRunner;

import java.util.List;

/**
 * メール送信イベントを処理する抽象クラスです。<br>
 * 送信先ごとに sendEmail() を呼び出し、処理後に添付ファイルを削除します。
 */
public abstract class SimpleMailSender extends EventRunner {

    /**
     * SMTPサーバに設定する送信者ヘッダです。
     */
    public static String FROM = "";
    /**
     * メールの文字コードです。
     */
    public static String MAILENCODE = "utf-8";
    /**
     * SMTPサーバ情報です。
     */
    public static String SMTPHOST = "";
    /**
     * SMTPサーバのポート番号です。
     */
    public static int SMTPPORT = 25;
    /**
     * POP3サーバ情報です。
     */
    public static String POP3HOST = "";
    /**
     * POP3サーバのポート番号です。
     */
    public static int POP3PORT = 110;
    /**
     * アカウント情報で利用するユーザ名です。
     */
    public static String USER = "";
    /**
     * アカウント情報で利用するパスワードです。
     */
    public static String PASSWORD = "";
    /**
     * SMTPサーバへの接続方式の指定です。 Trueの場合、認証を実行します。
     */
    public static boolean SMTP_AUTH = true;
    /**
     * Remote接続（SMTPサーバ：SSL）のオン・オフです。
     */
    public static boolean SSL = false;

    public void processCleanUp() {
    }

    public void processEvent(EventObj event) {
        if (!(event instanceof MailEventObj)) {
            Dump.out.error("MailSender.processEvent() Unknown Event " + event);
            return;
        }

        MailEventObj obj1 = (MailEventObj) event;
        // An exception from one recipient stops the remaining ones. It is logged to the debug dump
        // and also to the system log with its stack text.
        try {
            if (obj1.userinfos instanceof List) {
                List infos = (List) obj1.userinfos;
                for (int i = 0; i < infos.size(); i++) {
                    sendEmail(infos.get(i), obj1);
                }
            } else {
                sendEmail(obj1.userinfos, obj1);
            }
        } catch (Exception e) {
            Dump.out.error("", e);
            SystemLog.out.error(SystemLog.format(SystemLog.SEND_EMAIL_FAILED
                    + " - " + Util.getStackString(e)));
        } finally {
            // Deletes the file in finally, whether sending succeeded or not. Subclasses must
            // therefore be done with the file by the time sendEmail returns.
            if (obj1.f != null) {
                obj1.f.delete();
            }
        }
    }

    protected abstract void sendEmail(Object userinfo, MailEventObj obj);

}
