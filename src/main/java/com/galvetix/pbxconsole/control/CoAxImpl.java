package com.galvetix.pbxconsole.control;

/**
 * PALサービス
 */
public interface CoAxImpl extends java.rmi.Remote {
	/**
	 * システムプロパティを取得します。
	 * システムプロパティを通して PBX の動作を制御することができます。
	 *
	 * @param name システムプロパティ名配列
	 * @return システムプロパティ値配列
	 */
	public java.lang.String[] getSystemProperties(java.lang.String[] name) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;

	/**
	 * プレフィックスを取得します。<br>
	 * type : 0 : FAX番号プレフィックス<br>
	 * type : 1 : VoIP番号プレフィックス<br>
	 *
	 * @param type プレフィックスタイプ番号 (0/1)
	 * @return プレフィックスリスト
	 */
	public java.lang.String getPrefix(int type) throws java.rmi.RemoteException, CoAxException;

	/**
	 * ユーザ名から Authorizeヘッダ用 Passwordを取得します
	 *
	 * @param name ユーザ名
	 * @return Password
	 */
	public java.lang.String createAuthHeader(java.lang.String name) throws java.rmi.RemoteException, CoAxException;

	/**
	 * PBX 製品情報を取得します。
	 *
	 * @return 製品名/バージョン/ビルド日付
	 */
	public java.lang.String getProductInfo() throws java.rmi.RemoteException, CoAxException;

	/**
	 * PBX に登録されている SIP ユーザ UserID のリストを取得します。
	 *
	 * @return UserID リスト
	 */
	public java.lang.String[] getRegisteredUsers() throws java.rmi.RemoteException, CoAxException;

	/**
	 * 呼制御メソッド。<br>
	 * cid がない場合、呼制御はできません。<br>
	 * <br>
	 * command : call    : 呼開始<br>
	 * command : disconnect : 呼終了<br>
	 * command : transfer : 呼転送<br>
	 * command : confjoin : 呼会議参加<br>
	 * command : confleave: 呼会議から抜ける<br>
	 * command : accept   : 呼応答<br>
	 * command : reject   : 呼拒否<br>
	 * <br>
	 * command : call/transfer時のパラメータ <br>
	 * param1  : targetaddress(顧客の呼開始papre/Invite情報)<br>
	 * param2  : customfrom　　(顧客情報)<br>
	 * param3  : customdisplay(顧客情報)<br>
	 * param4  : customto　　　(顧客情報)<br>
	 * param5  : custompai　　 (顧客情報)<br>
	 * param6  : customppi　　 (顧客情報)<br>
	 * param7  : extrafrom　　 (顧客情報)<br>
	 * param8  : extradisplay　(顧客情報)<br>
	 * param9  : extrato　　　 (顧客情報)<br>
	 * param10 : timeout　　　 (Invite発行時のタイムアウト)<br>
	 * <br>
	 *
	 * @param cid 呼IDを指定します
	 * @param command 制御コマンド
	 * @param createcid 指定のcid を持つ呼を作成します
	 * @param param パラメータ : 各コマンドによって意味が異なります
	 * @param extra 顧客識別情報を記述します
	 */
	public java.lang.String callControl(java.lang.String cid, java.lang.String command, java.lang.String createcid, java.lang.String[] param, java.lang.String extra) throws java.rmi.RemoteException, CoAxException;

	/**
	 * 指定のユーザーで PAL にアクセスする権限があるかどうかを返します。
	 *
	 * @param User アクセス権限を確認するユーザ名
	 * @return アクセスを許可する場合にtrue
	 */
	public boolean isPALAllowed(java.lang.String User) throws java.rmi.RemoteException, CoAxException;

	/**
	 * PBX コマンドを実行します。<br>
	 * ユーザ認証時、トランク認証時、ダイジェスト情報、Dialplan、予約ルールリロード、<br>
	 * System Property リロード、ログレベル変更、Dump、Ping実行、終了、ログオフ処理。<br>
	 * <br>
	 * command : restart      : PBX 再始動<br>
	 * command : shutdown     : PBX 終了<br>
	 * command : rundialplan  : DIALPLAN 参照コマンド<br>
	 * command : dump         : 内部情報出力コマンド<br>
	 * command : loglevel     : 内部ログレベル設定コマンド<br>
	 * command : pingurl      : Ping URL 送信コマンド<br>
	 * command : logoff       : Proxy 認証セッション終了コマンド<br>
	 * command : authreload   : 認証情報(トランク情報、SIPユーザ、Password 情報)リロード<br>
	 * command : dialplreload : Dialplan リロード <br>
	 * command : plgReload    : 定期作動プラグインリロード <br>
	 * command : sysreload    : システムプロパティ リロード <br>
	 * <br>
	 *
	 * @param command PBX 制御コマンド
	 * @param param1 オペレータ名
	 * @param param2 オペレータパスワード
	 * @return 実行結果
	 */
	public java.lang.String pbxCommand(java.lang.String command, java.lang.String param1, java.lang.String param2) throws java.rmi.RemoteException, CoAxException;

	/**
	 * PBX のアクティブ状態を返します。停止している場合は false が返ります
	 *
	 * @return アクティブ状態
	 */
	public boolean isPbxActive() throws java.rmi.RemoteException, CoAxException;

	/**
	 * PBX のリセット経過時間を取得します。
	 *
	 * @return リセット経過時間
	 */
	public long getPbxResetTime() throws java.rmi.RemoteException, CoAxException;

	/**
	 * 指定のユーザーが PBX に登録されているかどうかを取得します。<br>
	 *
	 * @param User ユーザーID
	 * @return ユーザーが登録されているかどうか
	 */
	public boolean isRegisteredUser(java.lang.String User) throws java.rmi.RemoteException, CoAxException;

	/**
	 * システムプロパティを変更します。
	 *
	 * @param name プロパティ名配列
	 * @param value プロパティ値配列
	 */
	public void setSystemProperties(java.lang.String[] name, java.lang.String[] value) throws java.rmi.RemoteException, com.galvetix.pbxconsole.control.UserImplException;
}
