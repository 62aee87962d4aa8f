package com.eldara.newmaster;

public enum AppRoute {

    //用户账户明细
    ACCOUNT_LOG("qcdsmaster://account/log"),
    //品牌收藏品牌列表
    FAVORITE_MINE("qcdsmaster://favorite/mine"),
    //品牌收藏品牌认证推荐介绍
    VERIFY_INTRO("qcdsmaster://verify/intro"),
    //品牌认证标准
    VERIFY_INDEX("qcdsmaster://verify/index"),
    //排行榜等级介绍
    LEVEL_INTRO("qcdsmaster://level/intro"),
    //接单说明
    ANSWER_README("qcdsmaster://answer/readme"),
    //邀请好友
    INVITE_FRIENDS("qcdsmaster://invite/friends"),
    //联系我们
    CONTACT_US("qcdsmaster://contact/us"),
    //私信，接单开关设置
    SETTINGS("qcdsmaster://answer/settings"),
    //关于我们
    ABOUT_US("qcdsmaster://about/us"),

    //我的-头像
    MINE_USERICON("qcdsmaster://mine/userIcon"),
    //我的-基本信息
    MINE_BASEINFO("qcdsmaster://mine/baseInfo"),
    //我的-接单信息
    ORDER_MINE("qcdsmaster://order/mine"),
    //我的-认领解答
    MINE_ANSWERS("qcdsmaster://mine/answers"),
    MINE_BEANACCEPT("qcdsmaster://mine/beenaccept"),
    //我的-赚取金额
    MINE_MONEY("qcdsmaster://mine/money"),
    //我的-获得积分
    MINE_POINT("qcdsmaster://mine/point"),
    //我的-关注技师
    MECHANIC_FOLLOWING("qcdsmaster://mechanic/following"),
    //反馈bug
    FEEDBACK_BUG("qcdsmaster://feedback/bug"),
    //品牌列表
    BRANDS_CASE("qcdsmaster://case/index"),
    //我的-济世专栏
    MASTER_HELP("qcdsmaster://question/mine"),
    //关注品牌
    FOLLOW_CASE("qcdsmaster://case/following"),
    //推送设置
    PUSH_SETTING("qcdsmaster://push/settings"),
    MINE_QUESTION("qcdsmaster://mine/question"),
    //我的服务
    MECHANIC_SERVICES("qcdsmaster://mechanic/services"),
    //保证金提现
    MECHANIC_BOND("qcdsmaster://mechanic/bond"),
    //第三方跳转链接
    REDIRECT_TO("qcdsmaster://redirect/to?url="),
    //清除缓存
    CLEAR_CACHE("qcdsmaster://system/clearcache"),
    
    //问候语
    PHRASE("qcdsmaster://mechanic/phrase");
    /**
     * Enum constants exist once per process, so a value stored here is shared by every user of
     * that constant.
     */
    private String url;

    /**
     * The constructor stores the URL through setUrl.
     */
    AppRoute(String url){
        setUrl(url);
    }

    public String getUrl() {
        return url;
    }

    /**
     * Changes the route for the whole process, not for a single caller.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}
