/*
 * Demonstrates driving OperatorBean. main configures it with this object as the event listener,
 * initializes it, and sets properties for one user. It then subscribes to status, voicemail and
 * registration for all users, and sleeps forever so events keep printing. The callbacks print
 * status and voicemail counts by querying the bean back, and print registration from the flag.
 */
package com.galvetix.pbxconsole.sample;

import com.galvetix.pbxconsole.control.OperatorBean;
import com.galvetix.pbxconsole.control.PALEventListener;

/**
 * OperatorBeanを使用する方法の例を示します。
 *　次の例では、テナントsampleの全ユーザーのステータス、ボイスメール、登録イベントが得られ、その内容がコンソールに表示されます。
 */
public class OperatorBeanSample implements PALEventListener {

	OperatorBean opBean = null;

	public void eventStatus(String user, String item, int type, long timestamp) {
		// Reads the status from the bean rather than from the callback arguments, so opBean must
		// be set before events arrive.
		System.out.println("Status for user: " + user + " is " +opBean.showStatus(user));
	}
	public void eventStatus(String[] event) {
	}
	public void eventVoiceMail(String user) {
		System.out.println("Voicemail count for user: " + user + " is " + opBean.vmailCount(user));
	}

	public void eventRegister(String user, String isRegistered) {
		// A flag of exactly 0 means unregistered; any other value prints registered.
		if (isRegistered.equals("0")) {
			System.out.println("User " + user + " is unregistered.");
		} else {
			System.out.println("User " + user + " is registered.");
		}
	}

	public void eventError(String message) {
	}

	public void eventPbxReset(long stamp) {
	}

	public String eventRpc(String method, String args) {
		return "";
	}
	/**
	 * 呼び出しサンプル。
	 * <PRE>
	 *  host, tenant, user は使用環境にあわせて適当に変更する。
	 *  使用するポート番号は適当に選択し、一つのマシンで二つ以上のインスタンスを使用する場合はポートの重複に注意する必要がある。
	 * </PRE>
	 */
	public static void main(String[] args) {
		OperatorBeanSample launcher = new OperatorBeanSample();

		launcher.opBean = new OperatorBean();
		launcher.opBean.setMode((short) 1);
		launcher.opBean.setEventListener(launcher);
		launcher.opBean.setPbxAddress("pbx.example");
		launcher.opBean.setPbxPort("5060");
		launcher.opBean.setLocalPort("3334");
		launcher.opBean.setWebService("http://pbx.example:8080/pbx/services/pal");

		launcher.opBean.setPbxWebService("http://pbx.example:8080/pbx/services/UserImpl");
		launcher.opBean.setWebServerPort("9990");
		launcher.opBean.setRegisterNotifyPort("9992");

		launcher.opBean.setTenant("sample");
		// initialize is called only after every setter above has run.
		launcher.opBean.initialize();

		String result = launcher.opBean.setUserProperties("0001", new String[] {"userplugin"}, new String[] {"schedule"});
		System.out.println(result);
		
		String[] userlist = {"5121", "100", "122", "123", "124"};
		String[] alllist = {"all"};
		String[] singlelist = {"5121"};
		String empty = "";
		
		// Each subscription uses the single target all and 600 as its last argument.
		launcher.opBean.subscribe_status("all", alllist, 600);
		
		launcher.opBean.subscribe_vmail("all", alllist, 600);
		launcher.opBean.subscribe_registered("all", alllist, 600);

		try {
			while (true){
				Thread.sleep(500);
			}
		} catch (Exception e) {
			return;
		}
	}
}
