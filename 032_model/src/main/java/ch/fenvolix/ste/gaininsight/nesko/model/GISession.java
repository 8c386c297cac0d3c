/*
 * Wraps a context started through GIContextManager as a serializable session handle. create builds
 * the initial property map, starts the context and keeps only the serializable id. setUser stores
 * user name and type under the instance lock, writes both onto the context and copies the user
 * onto the topmost httpRequest monitor if there is one. setDetail and end act on the same context
 * through the stored id, and end stops it.
 */
package ch.fenvolix.ste.gaininsight.nesko.model;

import ch.fenvolix.ste.gaininsight.agent.GIContextManager;
import ch.fenvolix.ste.gaininsight.agent.GIID;
import ch.fenvolix.ste.gaininsight.agent.GIMonitor;
import ch.fenvolix.ste.gaininsight.agent.util.GIHierarchyUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class GISession implements Serializable {

	public static final String SESSIONID = "session";
	public static final String TYPE = "session";
	public static final String SUBTYPE = "subtype";
	//User-specific properties - may (and should) be removed if needed ( = Privacy!)
	public static final String USER = "user";
	public static final String USER_TYPE = "usertype";

	private static final long serialVersionUID = 1L;

	public static GISession create(final String subtype, final String user, final String userType) {
		Map<String, String> map = new HashMap<String, String>();
		// A null subtype is stored as "unknown", while a null user or user type is left out of the
		// map entirely.
		map.put(SUBTYPE, subtype == null ? "unknown" : subtype);
		if (user != null) {
			map.put(USER, user);
		}
		if (userType != null) {
			map.put(USER_TYPE, userType);
		}

		final GIID id = GIContextManager.startContext("session", map);
		// Only the serializable form of the id is kept, and getId hands it back as a GIID.
		return new GISession(id.asSerializable());
	}

	private final GIID.GIIDSerializable mId;
	/**
	 * Both are null until setUser runs and are read and written only while holding this instance's
	 * lock.
	 */
	private String mUserName, mUserType;

	private GISession(final GIID.GIIDSerializable id) {
		mId = id;
	}

	public GIID getId() {
		return mId;
	}

	public void setOnMonitor(final GIMonitor monitor) {
		if (monitor == null) {
			return;
		}

		// A null monitor is ignored; otherwise the id string is written under the "session" key.
		monitor.setValue(SESSIONID, mId.toString());
	}

	public void setUser(final String user, final String userType) {
		// Only the two field writes are under the lock; the context and monitor updates below run
		// outside it.
		synchronized (this) {
			mUserName = user;
			mUserType = userType;
		}

		Map<String, String> map = new HashMap<String, String>();
		// Unlike create, null values go into the map as they are.
		map.put(USER, user);
		map.put(USER_TYPE, userType);
		GIContextManager.setValuesOnContext(mId, map);

		// The user is copied under the same "user" key to the topmost monitor of type httpRequest,
		// if one is found.
		GIMonitor request = GIHierarchyUtil.findTopOfType(new String[] {"httpRequest"});
		if (request != null) {
			request.setValue("user", user);
		}
	}

	/**
	 * The user name last set via {@link #setUser(String, String)}
	 */
	public synchronized String getUserName() {
		return mUserName;
	}

	/**
	 * The user type last set via {@link #setUser(String, String)}
	 */
	public synchronized String getUserType() {
		return mUserType;
	}

	public void setDetail(final String key, final String value) {
		if (key == null) {
			return;
		}

		// A null key is ignored, but a null value is passed on to the context.
		GIContextManager.setValueOnContext(mId, key, value);
	}

	/**
	 * Ends this context
	 */
	public void end() {
		GIContextManager.stopContext(mId);
	}

}
