package cn.mellerex.common.library.jobs;

import android.content.Context;

import cn.mellerex.common.library.common.InitEvn;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.utils.LoginInfo;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.Store;

/** The stand-in and a logged-in user for the library's jobs. */
final class JobsSupport {

	private JobsSupport() {
	}

	static StandInServer server() throws Exception {
		StandInServer server = StandInServer.shared();
		String[] a = server.address().split(":");
		InitEvn.ENV_URL = a[0];
		InitEvn.EVN_BASE_ADDRESS = server.address();
		InitEvn.EVN_PORT = a[1];
		InitEvn.EVN_LOCATION_POST = a[1];
		InitEvn.EVN_FTPIP = a[0] + ":" + server.ftpPort();
		InitEvn.GPS_SERVER_DEFAULT = a[0];
		InitEvn.GPS_SERVER_UDP_PORT_DEFAULT = server.port();
		return server;
	}

	static Store.User login(StandInServer server, String mobile) {
		Context app = RuntimeEnvironment.getApplication();
		Store.User user = server.store().userByMobile(mobile);
		Store.Session session = server.store().openSession(user);
		LoginInfo.setValue(app, "sessionId", session.id);
		LoginInfo.setValue(app, "userId", user.id);
		LoginInfo.setValue(app, "mobile", user.mobile);
		LoginInfo.setValue(app, "formCache", "{}");
		LoginInfo.setValue(app, "contactsFlag", "1");
		LoginInfo.setValue(app, "contactservice", "false");
		LoginInfo.setValue(app, "needUpdateContact", "true");
		LoginInfo.setValue(app, "isPttFlag", "1");
		URLs.jsessionId = session.id;
		return user;
	}
}
