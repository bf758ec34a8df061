/*
 * Turns a login response body into a LoginResult. RespTransformer parses the envelope, and its
 * status and message are copied. On status 1, the first row of the data list becomes a Session
 * that holds a User and its Profile. buildProfile reads each field from that row, writes numbers
 * as whole-number text and uses empty text for missing strings. As a side effect, the row's
 * CHENGSHI value is written to the shared static SingletonHolder.DEFAULT_CITY. The constructor is
 * private, so objects come from getInstance.
 */
package com.zenrolia.android.worker.inf.conn.bodystringtransformer;

import com.zenrolia.android.worker.inf.conn.BodyStringTransformer;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.data.User;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class LoginTransformers implements BodyStringTransformer<LoginTransformers.LoginResult> {
    private static LoginTransformers instance;
    private static final String DEBUG_TAG = "TRANSFORMER";

    private static final QueryResultTransformer QUERY_RESULT_TRANSFORMER = QueryResultTransformer.getInstance();

    private LoginTransformers() {
    }

    /**
     * Each call builds a new transformer and overwrites the static field, so two calls return two
     * distinct objects; the class holds no per-call state, so any of them works.
     */
    public static LoginTransformers getInstance() {
        instance = new LoginTransformers();
        return instance;
    }


    /**
     * Returns null only when RespTransformer yields no envelope. Status 1 with a non-empty row
     * list adds a session. Status 1 with an empty list changes status to Integer.MIN_VALUE and
     * sets a fixed not-found message. Status 1 with no data result or no data list leaves session
     * null and status 1.
     */
    @Override
    public LoginResult transform(String bodyString) {
        RespProtocol respProtocol = RespTransformer.getInstance().transform(bodyString);
        LoginResult result = null;
        if (respProtocol != null) {
            result = new LoginResult();
            result.status = respProtocol.getStatus();
            result.message = respProtocol.getMessage();
            // Only 1 counts as success; any other code returns the result with just status and
            // message set.
            if (result.status == 1) {
                QueryResult<Map<String, Object>> sessionString = respProtocol.getDataResult();

                if (sessionString != null && sessionString.getDataInfo() != null) {
                    List<Map<String, Object>> baomuList = sessionString.getDataInfo();
                    if (baomuList != null && !baomuList.isEmpty()) {
                        // Only the first row is read; any further rows are ignored.
                        Map<String, Object> baomu = baomuList.get(0);

                        // This must be set before the profile's city is taken from it two steps
                        // below; a CHENGSHI value that is not a String throws ClassCastException
                        // out of transform.
                        SingletonHolder.DEFAULT_CITY = (String) baomu.get("CHENGSHI");

                        Session session = new Session();
                        User user = new User();
                        User.Profile profile = buildProfile(baomu);
                        profile.setChengshi(SingletonHolder.DEFAULT_CITY);
                        user.setProfile(profile);
                        session.setUser(user);
                        // The token is a fixed literal, not a value taken from the response.
                        session.setToken("blabla");
                        // This must run after buildProfile so the user gets the profile's final
                        // id.
                        user.setId(profile.getId());
                        result.session = session;
                    } else {
                        // A caller that checks for status 1 now sees a failure even though the
                        // response reported success.
                        result.status = Integer.MIN_VALUE;
                        result.message = "系统没有找到用户信息！";
                    }
                }
            }
        }
        return result;
    }


    /**
     * Fills a Profile from one row map. String fields are cast directly, and null becomes empty
     * text. Numeric fields go through DecimalFormat("0"), which rounds half-even to a whole
     * number: 12.5 gives "12", 13.5 gives "14" and 3.7 gives "4". The string casts sit outside any
     * try block, so a key holding another type throws ClassCastException to the caller.
     */
    private User.Profile buildProfile(Map<String, Object> baomu) {
        User.Profile profile = new User.Profile();
        String xingming = (String) baomu.get("XINGMING");
        String shenfenzheng = (String) baomu.get("SHENFENZHENGHAO");
        //处理工作、上户、下户的数据
        Double gongzuo = (Double) baomu.get("GONGZUO");
        // GONGZUO, SHANGHU and XIAHU are cast to Double, so a value of another number type, such
        // as Integer, throws ClassCastException out of transform; a missing key gives empty text.
        String sGongzuo = gongzuo == null ? "" : new DecimalFormat("0").format(gongzuo);
        Double shanghu = (Double) baomu.get("SHANGHU");
        String sShanghu = shanghu == null ? "" : new DecimalFormat("0").format(shanghu);
        Double xiahu = (Double) baomu.get("XIAHU");
        String sXiahu = xiahu == null ? "" : new DecimalFormat("0").format(xiahu);
        String dizhi = (String) baomu.get("ZHUZHI");
        String imgUrl = (String) baomu.get("IMGURL");

        profile.setName(xingming);
        xingming = profile.getName();
        if (shenfenzheng == null) shenfenzheng = "";
        // Provisional id: a numeric ID later in this method replaces it.
        profile.setId(shenfenzheng);
        if (dizhi == null) dizhi = "";
        profile.setAddress(dizhi);
        if (imgUrl == null) imgUrl = "";
        profile.setImgUrl(imgUrl);
        if (sGongzuo == null) sGongzuo = "";
        profile.setGongzuo(sGongzuo);
        if (sShanghu == null) sShanghu = "";
        profile.setShanghu(sShanghu);
        if (sXiahu == null) sXiahu = "";
        profile.setXiahu(sXiahu);
        // DecimalFormat.format throws IllegalArgumentException for a null or non-Number value. The
        // catch logs it and skips the setter, so a missing YUYUESHU leaves yyrs at the Profile's
        // initial value. The try blocks below work the same way.
        try {
            String yys = new DecimalFormat("0").format(baomu.get("YUYUESHU"));
            if (yys == null) yys = "";
            profile.setYyrs(yys);
        } catch (Exception e) {
            LogUtil.e("zenrolia", e.getMessage(), e);
        }
        // A missing or non-numeric ID leaves bh unset.
        try {
            String bh = new DecimalFormat("0").format(baomu.get("ID"));
            if (bh == null) bh = "";
            profile.setBh(bh);
        } catch (Exception e) {
            LogUtil.e("zenrolia", e.getMessage(), e);
        }
        ;
        try {
            // A missing ZONGTIANSHU is checked first and gives empty text, not an exception; a
            // non-numeric value still lands in the catch.
            profile.setZts(baomu.get("ZONGTIANSHU") == null ? "" : new DecimalFormat("0").format(baomu.get("ZONGTIANSHU")));
        } catch (Exception e) {
            LogUtil.e("zenrolia", e.getMessage(), e);
        }
        ;
        try {
            String zgts = new DecimalFormat("0").format(baomu.get("ZAIGANGTIANSHU"));
            if (zgts == null) zgts = "";
            profile.setZgts(zgts);
        } catch (Exception e) {
            LogUtil.e("zenrolia", e.getMessage(), e);
        }
        ;
        try {
            String zgl = new DecimalFormat("0").format(baomu.get("ZAIGANGLV"));
            if (zgl == null) zgl = "";
            profile.setZgl(zgl);
        } catch (Exception e) {
            LogUtil.e("zenrolia", e.getMessage(), e);
        }
        ;
        String lx = (String) baomu.get("LEIXING");
        if (lx == null) lx = "";
        profile.setLx(lx);
        String jg = (String) baomu.get("JIGUAN");
        if (jg == null) jg = "";
        profile.setJg(jg);
        String nl = (String) baomu.get("NIANLING");
        if (nl == null) nl = "";
        profile.setNl(nl);
        String gzjy = (String) baomu.get("GONGZUOJINGYAN");

        // Logs the raw GONGZUOJINGYAN value, null included, through LogUtil.e on every call.
        LogUtil.e("gzjy", "===============" + gzjy);
        if (gzjy == null) gzjy = "";
        profile.setGzjy(gzjy);
        String xl = (String) baomu.get("XUELI");
        if (xl == null) xl = "";
        profile.setXl(xl);
        try {
            // As with ZONGTIANSHU, a missing QIWANGGONGZI gives empty text and only a non-numeric
            // value reaches the catch.
            profile.setQwgz(baomu.get("QIWANGGONGZI") == null ? "" : new DecimalFormat("0").format(baomu.get("QIWANGGONGZI")));
        } catch (Exception e) {
            LogUtil.e("zenrolia", e.getMessage(), e);
        }
        ;
        String nengli = (String) baomu.get("NENGLI");
        if (nengli == null) nengli = "";
        profile.setNengli(nengli);
        String zwjs = (String) baomu.get("ZIWOJIESHAO");
        if (zwjs == null) zwjs = "";
        profile.setZwjs(zwjs);

        String tc = (String) baomu.get("TECHANG");
        if (tc == null) tc = "";
        profile.setTc(tc);
        String gxsj = (String) baomu.get("GENGXINSHIJIAN");
        if (gxsj == null) gxsj = "";
        profile.setGxsj(gxsj);
        try {
            String hpl = new DecimalFormat("0").format(baomu.get("HAOPINGLV"));
            if (hpl == null) hpl = "";
            profile.setHpl(hpl);
        } catch (Exception e) {
            LogUtil.e("zenrolia", e.getMessage(), e);
        }
        ;
        try {
            String hps = new DecimalFormat("0").format(baomu.get("HAOPINGSHU"));
            if (hps == null) hps = "";
            profile.setHps(hps);
        } catch (Exception e) {
            LogUtil.e("zenrolia", e.getMessage(), e);
        }
        ;
        String glrxm = (String) baomu.get("KHDBXINGMING");
        if (glrxm == null) glrxm = "";
        profile.setGlyxm(glrxm);
        try {
            // A number is written out whole. Text keeps only the part before the first dot, so "12345.0" becomes "12345".
            profile.setGlysjh(baomu.get("KHDBSHOUJIHAO") == null ? "" : baomu.get("KHDBSHOUJIHAO") instanceof Number ? new DecimalFormat("0").format(baomu.get("KHDBSHOUJIHAO")) : baomu.get("KHDBSHOUJIHAO").toString().split("\\.")[0]);
        } catch (Exception e) {
            LogUtil.e("zenrolia", e.getMessage(), e);
        }
        ;
        String mz = (String) baomu.get("MINZU");
        if (mz == null) mz = "";
        profile.setMz(mz);
        String zt = (String) baomu.get("ZHUANGTAI");
        if (zt == null) zt = "";
        profile.setZt(zt);
        try {
            profile.setXxts(baomu.get("XIUXITIANSHU") == null ? "" : new DecimalFormat("0").format(baomu.get("XIUXITIANSHU")));
        } catch (Exception e) {
            LogUtil.e("zenrolia", e.getMessage(), e);
        }
        ;
        String bz = (String) baomu.get("BEIZHU");
        if (bz == null) bz = "";
        profile.setBz(bz);
        String status = (String) baomu.get("ZHUANGTAI");
        if (status == null) status = "";
        profile.setZt(status);
        String xy = (String) baomu.get("XINYANG");
        if (xy == null) xy = "";
        profile.setXy(xy);
        try {
            // This overwrites the SHENFENZHENGHAO id set earlier, and transform then copies it to
            // the user. For example, an ID of 1024.0 gives "1024". A missing or non-numeric ID
            // keeps the earlier value.
            String id = new DecimalFormat("0").format(baomu.get("ID"));
            if (id == null) id = "";
            profile.setId(id);
        } catch (Exception e) {
            LogUtil.e("zenrolia", e.getMessage(), e);
        }
        // A missing or non-numeric SHOUJIHAO leaves the phone number empty.
        String tel = null;
        try {
            tel = new DecimalFormat("0").format(baomu.get("SHOUJIHAO"));
        } catch (Exception e) {
            LogUtil.e("zenrolia", e.getMessage(), e);
        }
        if (tel == null) {
            profile.setTel("");
        } else {
            profile.setTel(tel);
        }
        return profile;
    }

    /**
     * Outcome of transform; the outer class writes these private fields directly. session is
     * non-null only after status 1 with at least one row. status holds either the response code or
     * Integer.MIN_VALUE.
     */
    public static class LoginResult {
        private Session session;
        private int status;
        private String message;

        public Session getSession() {
            return session;
        }

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }
    }

}
