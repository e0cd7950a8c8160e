/*
 * Holds the app's server endpoint addresses and a few tuning numbers as static constants. Two base
 * addresses come from the system properties "ticket.publicAPI" and "ticket.locationAPI", with
 * built-in defaults. Every endpoint is that base plus a fixed path. All values are fixed when the
 * class is first loaded, so a property set after that has no effect.
 */
package com.android.ticket.web.ui;

/**
 * 常量类
 */
public class Constants {
	  /**
	   * Setting "ticket.publicAPI" before first use points every endpoint built on publicAPI at
	   * another server. A value ending in "/" gives a doubled slash, because the paths below start
	   * with one.
	   */
	  public final static String publicAPI=System.getProperty("ticket.publicAPI", "http://tickets.example:8008"); // public net address[公网地址]
	
       /**
        * Works the same way for every endpoint built on locationAPI. The value should carry no
        * trailing slash and no path.
        */
       public final static String locationAPI = System.getProperty("ticket.locationAPI", "http://203.0.113.10");
  
    /**
     * From here down to registerUserAPI, each address joins locationAPI and a "/ticket-web/..."
     * path by plain string concatenation, so it changes only if locationAPI does.
     */
    public final static String checkLoginAPI = locationAPI + "/ticket-web/checkLoginSession";//check if login(查看是否登录)
  	public final static String versionAPI = locationAPI + "/ticket-web/app/updateinfo.json";//check current version number(检查当前版本号)
	public final static String loginAPI = locationAPI + "/ticket-web/loginUser";//(登录)
	public final static String saveFeedBackAPI = locationAPI + "/ticket-web/saveFeedBack";//(保存反馈信息)
	public final static String getMyMessageAPI = locationAPI + "/ticket-web/getMyMessage";//(获取留言信息)
	public final static String getMyInfoAPI = locationAPI + "/ticket-web/getMyInfo";//(个人中心账户信息)
	public final static String viewOrderAPI = locationAPI + "/ticket-web/viewOrder";//(订单支付信息)
	public final static String getOrderAPI = locationAPI + "/ticket-web/getOrder";//(订单列表信息)
	
	public final static String registerUserAPI = locationAPI + "/ticket-web/registerUser"; //   (注册用户)[公网注册用户]
	
	
	/***服务后台API***/
	public final static String getSeatNosAPI = publicAPI+"/ticket-web/schedule/getSeatNos.jhtml";// (查询座位)
	public final static String placeOrderAPI = publicAPI+"/ticket-web/order/placeOrderOutJson.jhtml";  //(用户下单)
	public final static String startPayAPI = publicAPI+"/ticket-web/order/startPay.jhtml";  //(开始支付)
	public final static String queryOutJsonAPI = publicAPI + "/ticket-web/schedule/queryOutJson.jhtml";  //(请求班次信息)
    /**
     * This login endpoint sits on publicAPI, apart from loginAPI above, which sits on locationAPI.
     */
    public final static String v_minyun_loginAPI = publicAPI+"/ticket-web/user/v_minyun_login.jhtml";	//(登录)
    public final static String payServletAPI = publicAPI + "/ticket-web/chinapay/payServlet.do"; //(回调接口)
    public final static String jcaptchaAPI = publicAPI + "/ticket-web/security/jcaptcha.jpg";  //(验证码)
    public final static String modifyPwdAPI = publicAPI + "/ticket-web/user/modifyPwd.jhtml";  //(修改密码)
    public final static String modifyInfoAPI = publicAPI+"/ticket-web/user/modifyInfo.jhtml";
    public final static String v_minyun_isCodeUniqueAPI = publicAPI+"/ticket-web/v_minyun_isCodeUnique.jhtml";
    public final static String v_minyun_isEmaiUniqueAPI = publicAPI+"/ticket-web/v_minyun_isEmaiUnique.jhtml";
    public final static String v_minyun_isNameUniqueAPI = publicAPI+"/ticket-web/v_minyun_isNameUnique.jhtml";
    public final static String v_minyun_isPhoneUniqueAPI = publicAPI+"/ticket-web/v_minyun_isPhoneUnique.jhtml";
    public final static String v_minyun_findPassAPI = publicAPI+"/ticket-web/user/v_minyun_findPass.jhtml"; // (忘记密码)
	
	
	/****其它start****/
	public final static int Blursize=40;//Picture low speed - the parameter is too large will cause the application run too slow ( Suggesting no more than 300)[图片模糊度——参数太大会导致程序运行过慢（建议最大为300）]
    /**
     * Items per page for paged lists. Both numbers here are plain compile-time ints, inlined
     * wherever they are used.
     */
    public final static int Pagesize=20;//list per page count/list size【列表每页的大小】
    
	/****其它end****/

	public Constants() {
	}

}
