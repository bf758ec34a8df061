/*
 * Holds a user's id, password and a Profile of many string fields as plain mutable data, with
 * getters and setters and no other logic.
 */
package com.zenrolia.android.worker.inf.data;

public class User {
	/**
	 * Null until setProfile is called; nothing in this class creates one.
	 */
	private Profile profile;
    /**
     * Independent of Profile.id; setting one does not touch the other.
     */
    private String id;
    /**
     * Held as a plain String; this class does nothing else with it.
     */
    private String password;

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

	/**
	 * Static nested class, so it can be built without a User; every field is a String with no
	 * parsing, defaults or validation, and unset fields read as null.
	 */
	public static class Profile{
		private String name;
		private String address;
		/**
		 * teleNumber and tel are separate fields with their own accessor pairs; neither mirrors
		 * the other.
		 */
		private String teleNumber;
		private String id;
		private String mz;
		private String zts;
		private String imgUrl;
		private String xxts;
		private String bz;
		private String xy;
		private String jg;
		private String qwgz;
		private String nl;
		private String nengli;
		private String chengshi;
		private String shanghu;
		private String xiahu;
		private String zt;
		private String tel;
		private String ljzgts;
		private String zgts;
		private String zgl;
		private String lx;
		private String gzjy;
		private String xl;
		private String zwjs;
		private String yyrs;
		private String tc;
		private String gxsj;
		private String glysjh;
		private String glyxm;
		private String hpl;
		private String bh;

		private String gongzuo;

        private String hps;
        public String getGongzuo() {
			return gongzuo;
		}
		public void setGongzuo(String gongzuo) {
			this.gongzuo = gongzuo;
		}
		public String getShanghu() {
			return shanghu;
		}
		public void setShanghu(String shanghu) {
			this.shanghu = shanghu;
		}
		public String getXiahu() {
			return xiahu;
		}
		public void setXiahu(String xiahu) {
			this.xiahu = xiahu;
		}
		public String getZt() {
			return zt;
		}
		public void setZt(String zt) {
			this.zt = zt;
		}
		public String getTel() {
			return tel;
		}
		public void setTel(String tel) {
			this.tel = tel;
		}
		public String getChengshi() {
			return chengshi;
		}
		public void setChengshi(String chengshi) {
			this.chengshi = chengshi;
		}
		public String getNengli() {
			return nengli;
		}
		public void setNengli(String nengli) {
			this.nengli = nengli;
		}
		
		public String getBh() {
			return bh;
		}
		public void setBh(String bh) {
			this.bh = bh;
		}
		public String getLjzgts() {
			return ljzgts;
		}
		public void setLjzgts(String ljzgts) {
			this.ljzgts = ljzgts;
		}
		public String getZgts() {
			return zgts;
		}
		public void setZgts(String zgts) {
			this.zgts = zgts;
		}
		public String getZgl() {
			return zgl;
		}
		public void setZgl(String zgl) {
			this.zgl = zgl;
		}
		public String getLx() {
			return lx;
		}
		public void setLx(String lx) {
			this.lx = lx;
		}
		public String getJg() {
			return jg;
		}
		public void setJg(String jg) {
			this.jg = jg;
		}
		public String getGzjy() {
			return gzjy;
		}
		public void setGzjy(String gzjy) {
			this.gzjy = gzjy;
		}
		public String getXl() {
			return xl;
		}
		public void setXl(String xl) {
			this.xl = xl;
		}
		public String getQwgz() {
			return qwgz;
		}
		public void setQwgz(String qwgz) {
			this.qwgz = qwgz;
		}
		public String getNl() {
			return nl;
		}
		public void setNl(String nl) {
			this.nl = nl;
		}
		public String getZwjs() {
			return zwjs;
		}
		public void setZwjs(String zwjs) {
			this.zwjs = zwjs;
		}
		public String getTc() {
			return tc;
		}
		public void setTc(String tc) {
			this.tc = tc;
		}
		public String getGxsj() {
			return gxsj;
		}
		public void setGxsj(String gxsj) {
			this.gxsj = gxsj;
		}
		public String getHps() {
			return hps;
		}
		public void setHps(String hps) {
			this.hps = hps;
		}
		public String getGlyxm() {
			return glyxm;
		}
		public void setGlyxm(String glyxm) {
			this.glyxm = glyxm;
		}
		public String getGlysjh() {
			return glysjh;
		}
		public void setGlysjh(String glysjh) {
			this.glysjh = glysjh;
		}
		public String getYyrs() {
			return yyrs;
		}
		public String getHpl() {
			return hpl;
		}
		public void setHpl(String hpl) {
			this.hpl = hpl;
		}
		public String getXxts() {
			return xxts;
		}
		public void setXxts(String xxts) {
			this.xxts = xxts;
		}
		public String getBz() {
			return bz;
		}
		public void setBz(String bz) {
			this.bz = bz;
		}
		public String getXy() {
			return xy;
		}
		public void setXy(String xy) {
			this.xy = xy;
		}
		public void setYyrs(String yyrs) {
			this.yyrs = yyrs;
		}
		public String getMz() {
			return mz;
		}
		public void setMz(String mz) {
			this.mz = mz;
		}
		public String getZts() {
			return zts;
		}
		public void setZts(String zts) {
			this.zts = zts;
		}
		public String getImgUrl() {
			return imgUrl;
		}
		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getTeleNumber() {
			return teleNumber;
		}
		public void setTeleNumber(String teleNumber) {
			this.teleNumber = teleNumber;
		}
		
	}

}
