/*
 * Per-talker record for type1 logging. It carries the talker's sequence number within the call,
 * the logging status that LogObjectType1 drives, and a database status. It also derives the two
 * phone numbers from SIP data on first request. Numbers come from the talker's SIP handler when
 * present, otherwise from its call parameters.
 */
package com.galvetix.cti.logging.type1;

import com.galvetix.cti.logging.LogObject;
import com.galvetix.cti.logging.TalkerLogInfo;
import com.galvetix.net.sip.ua.SIPhandler;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.plugin.stack.ThreepccResult;
import com.galvetix.tel.CallParam;
import com.galvetix.tel.sip.SipUtil;

/**
 * トークの情報の個々の値をLoggingType1用に保持する
 */
public class TalkerLogInfoType1 extends TalkerLogInfo
						implements ThreepccResult {

	/**
	 * sStatus moves from INIT to STARTED when talking is logged, and to CALLFAILED or COMPLETE at
	 * the end.
	 */
	public static final short STATUS_INIT = 0;	// LOG作成前
	public static final short STATUS_STARTED = 1;	// 通話開始（ログ作成済）
	public static final short STATUS_CALLFAILED = 2;// 呼開始失敗
	public static final short STATUS_COMPLETE = 3;// 呼終了（ログ作成済）

	/**
	 * シーケンス番号(1,2,3...)
	 */
	public final int seq;

	public short sStatus;
	/**
	 * db処理(insert/update)の状態
	 */
	public short sDbStatus;

	public TalkerLogInfoType1(LogObject lo, Talker tk, int seq) {
		super(lo, tk);
		this.seq=seq;
		sStatus = STATUS_INIT;
		sDbStatus=0;
	}
	/**
	 * ログID(cid/seq)を返す
	 */
	public String getLogID() {
		// For example, cid 1024 and seq 2 give "1024/2".
		return String.valueOf(((LogObjectType1)lo).cid)+'/'+seq;
	}

	protected String realPbxNumber;
	protected String realNumber;
	/**
	 * 発着信、外線ごとに取得されるPBX側の番号
	 * ヘッダーからの取得なのでPBXの番号とは限らない
	 * 番号のみ
	 * @return String return the PBX real number.
	 */
	public String getRealPbxNumber() {
		// The value is cached only when non-null; a null result makes every later call run
		// setRealNumbers again.
		if(realPbxNumber != null) {
			return realPbxNumber;
		}
		setRealNumbers();
		return realPbxNumber;
	}
	/**
	 * 発着信、外線ごとに取得される相手先電話番号
	 * ヘッダーからの取得
	 */
	public String getRealNumber() {
		if(realNumber!= null){
			return realNumber;
		}
		setRealNumbers();
		return realNumber;
	}
	/**
	 * Sets both fields at once, so calling either getter fills both.
	 */
	protected void setRealNumbers() {
		// Without a SIP handler the numbers come from tscp, and the PBX number is set only when
		// the far address is non-null. Both stay null when tscp is null. With a handler, each URL
		// is reduced to its user part on its own.
		SIPhandler ih=talker.ih;
		if(ih == null){
			CallParam tscp=talker.tscp;
			if(tscp != null){
				realNumber=tscp.getAddress();
				if(realNumber != null){
					realNumber=SipUtil.getSipUser(realNumber);
					realPbxNumber=tscp.getMyAddress();
					realPbxNumber=SipUtil.getSipUser(realPbxNumber);
				}
			}
		}else{
			realNumber=ih.urlYou;
			if(realNumber != null){
				realNumber=SipUtil.getSipUser(realNumber);
			}
			realPbxNumber=ih.urlMine;
			if(realPbxNumber != null){
				realPbxNumber=SipUtil.getSipUser(realPbxNumber);
			}
		}
	}
}
