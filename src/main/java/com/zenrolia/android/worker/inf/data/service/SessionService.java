/*
 * Keeps the login session in the private SharedPreferences file "session", one key per field, so
 * it survives process restarts. restoreFromSharedPreferences rebuilds a Session with its User and
 * Profile from those keys. saveSession writes them and installs the session in the application
 * object, and deleteSession removes them. Each method spells out the keys as separate string
 * literals, so a key renamed in one method must be renamed in the others.
 */
package com.zenrolia.android.worker.inf.data.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.data.User;

public class SessionService {
	/**
	 * Returns null when no token is stored, which is how an absent or deleted session is detected;
	 * no other key is checked. When a token exists, createdTime defaults to -1, flag to false, and
	 * every user and profile string to null.
	 */
	public static Session restoreFromSharedPreferences() {
		Session session = null;
		SharedPreferences prefs = Baomu51Application.getInstance()
				.getSharedPreferences("session", Context.MODE_PRIVATE);// 私有数据
		if (prefs != null) {
			String token = prefs.getString("token", null);
			if (token == null) {
				session = null;
			} else {
				long createdTime = prefs.getLong("createdTime", -1);
				Boolean flag = prefs.getBoolean("flag", false);
				session = new Session();
				session.setToken(token);
				session.setCreatedTime(createdTime);
				session.setFlag(flag);

				User user = new User();
				user.setId(prefs.getString("user.id", null));

				User.Profile profile = new User.Profile();

				profile.setGongzuo(prefs.getString("user.profile.gongzuo",
						null));
				profile.setShanghu(prefs.getString("user.profile.shanghu",
						null));
				profile.setXiahu(prefs.getString("user.profile.xiahu", null));
				profile.setId(prefs.getString("user.profile.id", null));
				profile.setAddress(prefs.getString("user.profile.address", null));
				profile.setName(prefs.getString("user.profile.name", null));
				profile.setTeleNumber(prefs.getString(
						"user.profile.teleNumber", null));
				profile.setImgUrl(prefs.getString("user.profile.imgUrl", null));
				profile.setBh(prefs.getString("user.profile.bh", null));

				profile.setLjzgts(prefs.getString("user.profile.ljzgts", null));
				profile.setZgts(prefs.getString("user.profile.zgts", null));
				profile.setZgl(prefs.getString("user.profile.zgl", null));
				profile.setLx(prefs.getString("user.profile.lx", null));
				profile.setJg(prefs.getString("user.profile.jg", null));
				profile.setNl(prefs.getString("user.profile.nl", null));
				profile.setQwgz(prefs.getString("user.profile.qwgz", null));
				profile.setNengli(prefs.getString("user.profile.nengli", null));
				profile.setZwjs(prefs.getString("user.profile.zwjs", null));
				profile.setTc(prefs.getString("user.profile.tc", null));
				profile.setGxsj(prefs.getString("user.profile.gxsj", null));
				profile.setHps(prefs.getString("user.profile.hps", null));
				// The keys glrxm and glrsjh feed setGlyxm and setGlysjh, and saveSession writes
				// getGlyxm and getGlysjh under the same keys. These key spellings must stay paired
				// as they are, even though they differ from the accessor names.
				profile.setGlyxm(prefs.getString("user.profile.glrxm", null));
				profile.setGlysjh(prefs.getString("user.profile.glrsjh", null));
				profile.setYyrs(prefs.getString("user.profile.yyrs", null));
				profile.setMz(prefs.getString("user.profile.mz", null));
				profile.setZt(prefs.getString("user.profile.zt", null));
				profile.setChengshi(prefs.getString("user.profile.chengshi",
						null));
				profile.setTel(prefs.getString("user.profile.tel", null));
				profile.setZts(prefs.getString("user.profile.zts", null));
				profile.setGzjy(prefs.getString("user.profile.gzjy", null));
				profile.setXl(prefs.getString("user.profile.xl", null));
				user.setProfile(profile);

				session.setUser(user);
			}
		}
		return session;
	}

	/**
	 * A null session is ignored. A non-null session must have a non-null user and profile, because
	 * every value is read through session.getUser().getProfile(). A null string passed to
	 * putString removes that key, so restore later reads it back as null.
	 */
	public static void saveSession(Session session) {
		if (session != null) {
			SharedPreferences prefs = Baomu51Application.getInstance()
					.getSharedPreferences("session", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

			// Writing the token is what lets restoreFromSharedPreferences return a session later.
			editor.putString("token", session.getToken());
			editor.putLong("createdTime", session.getCreatedTime());
			editor.putString("user.id", session.getUser().getId());

			editor.putString("user.profile.gongzuo", session.getUser()
					.getProfile().getGongzuo());
			editor.putString("user.profile.shanghu", session.getUser()
					.getProfile().getShanghu());
			editor.putString("user.profile.xiahu", session.getUser()
					.getProfile().getXiahu());
			editor.putString("user.profile.id", session.getUser().getProfile()
					.getId());
			editor.putString("user.profile.address", session.getUser()
					.getProfile().getAddress());
			editor.putString("user.profile.teleNumber", session.getUser()
					.getProfile().getTeleNumber());
			editor.putString("user.profile.name", session.getUser()
					.getProfile().getName());
			editor.putString("user.profile.imgUrl", session.getUser()
					.getProfile().getImgUrl());
			editor.putString("user.profile.bh", session.getUser().getProfile()
					.getBh());
			editor.putString("user.profile.ljzgts", session.getUser()
					.getProfile().getLjzgts());
			editor.putString("user.profile.zgts", session.getUser()
					.getProfile().getZgts());
			editor.putString("user.profile.zgl", session.getUser().getProfile()
					.getZgl());
			editor.putString("user.profile.lx", session.getUser().getProfile()
					.getLx());
			editor.putString("user.profile.jg", session.getUser().getProfile()
					.getJg());
			editor.putString("user.profile.nl", session.getUser().getProfile()
					.getNl());
			editor.putString("user.profile.qwgz", session.getUser()
					.getProfile().getQwgz());
			editor.putString("user.profile.nengli", session.getUser()
					.getProfile().getNengli());
			editor.putString("user.profile.zwjs", session.getUser()
					.getProfile().getZwjs());
			editor.putString("user.profile.tc", session.getUser().getProfile()
					.getTc());
			editor.putString("user.profile.gxsj", session.getUser()
					.getProfile().getGxsj());
			editor.putString("user.profile.hps", session.getUser().getProfile()
					.getHps());
			editor.putString("user.profile.glrxm", session.getUser()
					.getProfile().getGlyxm());
			editor.putString("user.profile.glrsjh", session.getUser()
					.getProfile().getGlysjh());
			editor.putString("user.profile.yyrs", session.getUser().getProfile()
					.getYyrs());
			editor.putString("user.profile.mz", session.getUser().getProfile()
					.getMz());
			editor.putString("user.profile.zt", session.getUser().getProfile()
					.getZt());
			editor.putString("user.profile.chengshi", session.getUser()
					.getProfile().getChengshi());
			editor.putString("user.profile.tel", session.getUser().getProfile()
					.getTel());
			editor.putString("user.profile.zts", session.getUser().getProfile()
					.getZts());
			editor.putString("user.profile.gzjy", session.getUser()
					.getProfile().getGzjy());
			editor.putString("user.profile.xl", session.getUser().getProfile()
					.getXl());
			// commit writes synchronously and blocks the calling thread until the file is written;
			// its boolean result is ignored.
			editor.commit();

			// The in-memory session is replaced only after the preferences are committed, so both
			// hold the same data once this returns.
			Baomu51Application.getInstance().setSession(session);
		}
	}

	/**
	 * Removing the token alone would already make restoreFromSharedPreferences return null; the
	 * other keys are removed so that no profile values stay on disk. The application's in-memory
	 * session is not changed by this method.
	 */
	public static void deleteSession() {
		SharedPreferences prefs = Baomu51Application.getInstance()
				.getSharedPreferences("session", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("token");
		editor.remove("createdTime");
		editor.remove("flag");
		editor.remove("user.id");
		editor.remove("user.profile.id");
		editor.remove("user.profile.address");
		editor.remove("user.profile.teleNumber");
		editor.remove("user.profile.name");
		editor.remove("user.profile.imgUrl");
		editor.remove("user.profile.bh");
		editor.remove("user.profile.ljzgts");
		editor.remove("user.profile.zgts");
		editor.remove("user.profile.zgl");
		editor.remove("user.profile.lx");
		editor.remove("user.profile.jg");
		editor.remove("user.profile.nl");
		editor.remove("user.profile.qwgz");
		editor.remove("user.profile.nengli");
		editor.remove("user.profile.zwjs");
		editor.remove("user.profile.tc");
		editor.remove("user.profile.gxsj");
		editor.remove("user.profile.hps");
		editor.remove("user.profile.glrxm");
		editor.remove("user.profile.glrsjh");
		editor.remove("user.profile.yyrs");
		editor.remove("user.profile.mz");
		editor.remove("user.profile.zt");
		editor.remove("user.profile.chengshi");
		editor.remove("user.profile.tel");
		editor.remove("user.profile.zts");
		editor.remove("user.profile.gzjy");
		editor.remove("user.profile.xl");

		editor.remove("user.profile.gzstate");
		editor.remove("user.profile.kgstate");

		editor.remove("user.profile.gongzuo");
		editor.remove("user.profile.shanghu");
		editor.remove("user.profile.xiahu");
		// Commits synchronously, just as saveSession does.
		editor.commit();
	}
}
