/*
 * Builds the full request URLs that the patient client sends to its server. Each one is a public
 * static string, grouped by feature. Two roots are read from the system property
 * medicalcare.server, and each has its own fallback host. Every other field joins one root to a
 * fixed action path. The endpoint fields copy a root's value when the class loads, so the property
 * must be set before this class is first used. Assigning BASE_HTTP or RTK_HTTP later leaves the
 * endpoints already built unchanged. Fields that end in an open query key, such as "?id=", expect
 * the caller to append the value.
 */
package com.seldeto.medicalcare.utils;

/**
 * 患者端接口集合
 *
 */
public class UrlManager {
    /**
     * Root for almost every endpoint. It is the medicalcare.server property when that is set,
     * otherwise a built-in default host, followed by "/app/". The property value should include
     * the scheme and have no trailing slash. For a value S, LOGIN becomes S +
     * "/app/applogin.action"; if S ends in a slash, the result contains "//app/". Static fields
     * initialize in textual order, so this line and the next must stay above every field that
     * reads them.
     */
    public static String BASE_HTTP=System.getProperty("medicalcare.server", "https://203.0.113.10")+"/app/";
    /**
     * Second root, read from the same property as BASE_HTTP but with a different fallback host.
     * When the property is set, RTK_HTTP and BASE_HTTP are equal. Only when it is absent do
     * endpoints built on RTK_HTTP reach a separate host. Exactly four fields use it: the direct
     * article browse, the seminar browse, the article introduction and the payment callback.
     */
    public static String RTK_HTTP=System.getProperty("medicalcare.server", "https://www.medical-app.example")+"/app/";
	/**用户模块**/
	public static String LOGIN=BASE_HTTP+"applogin.action";//登录接口  
	public static String LOGOUT=BASE_HTTP+"applogout.action";//注销接口
	public static String REGIST=BASE_HTTP+"appregist.action";//注册接口
	public static String FIND_ACCOUNTBYID=BASE_HTTP+"findAccountInfoById.action";//通过用户id查询用户信息接口
	public static String UPDATE_ACCOUNT_BASEINFO=BASE_HTTP+"updateAccountBaseInfo.action";//更新用户基本信息
	public static String UPDATE_ACCOUNT_PASSWORD=BASE_HTTP+"updateAccountPassword.action";//更新密码
	/**文章模块**/
	public static String FIND_ARTICLEBYIDORUSERID=BASE_HTTP+"queryarticlebyid.action";//通过id或者user_id查询文章库
	public static String INSERT_ARTICLECOMMENT=BASE_HTTP+"insertArticlecomment.action";//文章评论
	public static String FIND_ARTICLECOMMENT_LIST=BASE_HTTP+"findArticlecommentListByArticleId.action";//通过文章id查看文章评论集合
	public static String DELETE_ARTICLECOMMENT=BASE_HTTP+"deleteArticlecomment.action";//删除评论
	public static String FIND_ARTICLECOMMENT_COUNT=BASE_HTTP+"findArticleCommentCount.action";//通过文章id查询评论数
	public static String FIND_ARTICLE_LIST=BASE_HTTP+"findArticleList.action";//文章列表 
	public static String FIND_RESARTICLE_CATEGORY_LIST=BASE_HTTP+"findResArticlecategoryCustomList.action";//根据isResUserArticle字段查询文章分类标签
	/**
	 * Ends in "?id=" with no value, so the caller appends the article id directly. For example,
	 * FIND_ARTICLECONTEXTBROWSE_BYID + "42" gives ".../findArticleContextBrowseById.action?id=42".
	 * Any further parameter must be joined with "&", not a second "?".
	 */
	public static String FIND_ARTICLECONTEXTBROWSE_BYID=BASE_HTTP+"findArticleContextBrowseById.action?id=";//根据id查询文章内容
	public static String FIND_USERFAVORITEBYUSERID=BASE_HTTP+"findUserfavoriteListByUserId.action";//根据userid查询用户最爱的文章
	public static String FIND_USERFAVORITESINGLEBYOBJECTID=BASE_HTTP+"findUserfavoriteSingleByObjectId.action";//根据文章id和userid查询一条
	public static String INSERT_USERFAVORITE=BASE_HTTP+"insertUserfavorite.action";//新增喜欢
	public static String UPDATE_FAVORITE_PERMISSIONS=BASE_HTTP+"updateFavoritePermissions.action";//更改微信好友，微信朋友圈可见权限
	public static String DELETE_USERFAVORITE=BASE_HTTP+"deleteUserfavorite.action";//删除喜欢
	public static String INSERT_USEROPERATE=BASE_HTTP+"insertUserOperateRecord.action";//操作记录
	/**话题模块**/
	public static String FIND_TOPICLIST_BY_MY_AND_FREINDID=BASE_HTTP+"findTopicListByMyAndFreindid.action";//查询我和各个朋友之间的话题集合
	public static String INSERT_TOPIC=BASE_HTTP+"insertTopic.action";//新建话题
	public static String INSERT_TOPICFILE=BASE_HTTP+"insertTopicFile.action";//添加话题附件
	public static String SHARE_SOURCE_TOTOPIC=BASE_HTTP+"shareSourceToTopic.action";//分享资源到话题
	public static String INSERT_TOPICCOMMENTLIST=BASE_HTTP+"insertTopicComment.action";//评论话题
	public static String INSERT_TOPICCOMMENTREPLY=BASE_HTTP+"insertTopicCommentReply.action";//回复话题评论
	public static String INSERT_TOPICPRAISE=BASE_HTTP+"insertTopicPraise.action";//新增点赞
	public static String DELETE_MYTOPIC=BASE_HTTP+"deleteTopic.action";//删除我的话题
	public static String DELETE_TOPICCOMMENT=BASE_HTTP+"deleteTopicComment.action";//删除话题评论
	public static String DELETE_TOPICCOMMENTREPLY=BASE_HTTP+"deleteTopicCommentReply.action";//删除话题评论回复
	public static String DELETE_TOPIC_PRAISE=BASE_HTTP+"deleteTopicPraise.action";//删除点赞数
	public static String FIND_TOPIC_BYTOPICID=BASE_HTTP+"findTopicByTopicId.action";//通过话题id获取话题
	/**通讯录模块**/
	public static String SEARCH_CONTACT=BASE_HTTP+"findAccountList.action";//查询用户
	public static String DELETE_CONTACTFRIENDS=BASE_HTTP+"deleteChatContactFriends.action";//删除聊天好友
	public static String INSERT_CHATCONTACTFRIENDS=BASE_HTTP+"insertChatContactFriends.action";//新增聊天好友
	public static String FIND_ALL_CHATCONTACTLIST_BY_CURRENTUSERID=BASE_HTTP+"findAllChatContactListByCurrentUserId.action";//根据当前用户查询好友医护集合
	public static String DELETE_CONTACTMEDICAL=BASE_HTTP+"deleteChatContactMedical.action";//删除聊天医护
	public static String INSERT_CHATCONTACTMEDICAL=BASE_HTTP+"insertChatContactMedical.action";//新增聊天医护
	/**加群请求记录**/
	public static String FIND_CHATGRQLIST=BASE_HTTP+"findChatGrqByCurrentUserid.action";//通过当前用户id查询
	public static String FIND_CHATGRQ_BYREQUESTUSERID_AND_RECEIVERID=BASE_HTTP+"findSingleChatGrqByUserid.action";//通过申请人用户id和接受人用户id查询
	public static String INSERT_CHATGRQ_ABOUTFRIEND=BASE_HTTP+"insertChatGrqAboutFriend.action";//新增申请人用户id和接受人用户id
	public static String DELETE_CHATGRQ=BASE_HTTP+"deleteChatGrq.action";//删除申请人用户id和接受人用户id
	public static String UPDATE_CHATGRQ=BASE_HTTP+"updateChatGrq.action";//更改申请人用户id和接受人用户id
	/**群聊天模块**/
	public static String INSERT_CHARGROUP_MEMBER=BASE_HTTP+"insertGroupMember.action";//群成员新增接口
	public static String UPDATE_GROUPUSERNAME=BASE_HTTP+"updateGroupUserName.action";//群内备注修改
	public static String FIND_CHATGROUP_MEMBERLIST_BYGROUPID=BASE_HTTP+"findChatGroupMemberListBygroupid.action";//通过群id查询群成员集合
	public static String FIND_CHATGROUP_BY_MEMBERUSERID=BASE_HTTP+"findChatGroupCustomByMemberUserId.action";//通过成员用户id查询它所在的群集合
	/**
	 * The URL is the same whether removal is keyed by group id, member id or both. Which of the
	 * three cases applies depends only on the parameters the caller sends with the request.
	 */
	public static String DELETE_CHATGROUP_MEMBER=BASE_HTTP+"deleteChatGroupMemberByGroupidAndMemberid.action";//删除群成员; 群id和成员id可填一个，可同时存在
	public static String INSERT_CHATGROUP=BASE_HTTP+"insertChatGroup.action";//新增群
	public static String DELETE_CHATGROUP=BASE_HTTP+"deleteChatGroup.action";//删除群
	public static String UPDATE_CHATGROUP=BASE_HTTP+"updateChatGroup.action";//更改是否开启消息免打扰，置顶，是否显示群成员名称，是否属于隐藏群房间
	public static String FIND_CHATGROUPBYID=BASE_HTTP+"findChatGroupByid.action";//通过群id查询群
	public static String FIND_CHATCONTACT_LIST=BASE_HTTP+"findChatContactByCurrentUserid.action";//查询聊天集合
	/**
	 * Built on BASE_HTTP like the other group queries. The third-party room id goes in the
	 * request, since the path has no query key.
	 */
	public static String FIND_CHATGROUP_BY_THRGROUPID=BASE_HTTP+"findChatGroupByThrgroupid.action";//通过第三方环信群房间id查询群
	/**聊天自定义标签**/
	public static String UPDATE_MEDICAL_MEMBER_NAME=BASE_HTTP+"updateMedicalMemberName.action";//更新医护姓名
	public static String UPDATE_FRIEND_NAME=BASE_HTTP+"updateFriendName.action";//更新好友姓名
	public static String UPDATE_MEMORANDUM=BASE_HTTP+"updateMemorandum.action";//更新备忘录
	public static String FIND_MEMORANDUM=BASE_HTTP+"findMemorandum.action";//根据联系人id查询自定义标签
	public static String FIND_VCHATCONTACTCUSTOM_BY_CURUSERID_AND_CONTACTID=BASE_HTTP+"findVChatContactCustomByCurUseridAndContactid.action";//根据当前用户id和联系人id查询信息
	/***文章订阅**/
	public static String FIND_RESARTICLE_USERRSS_LIST=BASE_HTTP+"findResArticleuserrssListByUserid.action";//通过文章标签id和用户id获取已订阅的订阅记录
	public static String INSERT_RESARTICLE_USERRSS=BASE_HTTP+"insertResArticleuserrss.action";//新增订阅
	/**个人医生模块**/
	public static String FIND_DOCTORINFOBYID=BASE_HTTP+"findDoctorInfoByid.action";//通过id查询个人医生信息
	/**患者模块**/
	public static String FIND_PATIENTINFO_BY_PATIENTID=BASE_HTTP+"findPatientInfoByPatientid.action";//通过患者id查询患者信息
	public static String UPDATE_PATIENTINFO=BASE_HTTP+"updatePatientInfo.action";//更新患者信息
	public static String FIND_PATIENTCUSTOM_BYID=BASE_HTTP+"findPatientCustomById.action";//查询patientcustom
	public static String INSERT_PATIENTKINSFOLK=BASE_HTTP+"insertPatientKinsfolk.action";//新增患者亲属
	public static String UPDATE_PATIENTKINSFOLK=BASE_HTTP+"updatePatientKinsfolk.action";//更改患者亲属
	public static String DELETE_PATIENTKINSFOLK=BASE_HTTP+"deletePatientKinsfolk.action";//删除患者亲属
	public static String FIND_PROVINCE_LIST=BASE_HTTP+"findProvinceList.action";//查询省市集合
	public static  String FIND_CITY_BY_PROVINCEID=BASE_HTTP+"findCityListByProvinceid.action";//通过省id查询市
	public static  String FIND_AREA_LIST_BY_CITYID=BASE_HTTP+"findAreaListByCityid.action";//通过市id查询区
	public static String FIND_JOBTITLE_LIST=BASE_HTTP+"findJobtitleList.action";//查询所有职称集合
	public static String FIND_DOCJOBTITLE_BY_DOCTORID=BASE_HTTP+"findDocJobtitleByDoctorid.action";//通过医生id查询职称集合
	public static String INSERT_DOCTORTITLE=BASE_HTTP+"insertDocJobtitle.action";//新增医生职称
	public static String FIND_DOCPRACTICEPLACECUSTOM_LIST_BYDOCID=BASE_HTTP+"findDocPracticeplaceCustomListByDocid.action";//查询医生行医地点
	public static String INSERT_DOCPRACTICEPLACE=BASE_HTTP+"insertDocPracticeplace.action";//新增行医地点
	public static String DELETE_DOCPRACTICEPLACE=BASE_HTTP+"deleteDocPracticeplace.action";//删除行医地点
	public static String UPDATE_DOCPRACTICEPLACE=BASE_HTTP+"updateDocPracticeplace.action";//更改行医地点
	public static String FIND_HOSPITAL_LIST_BYAREAID=BASE_HTTP+"findHospitalListByAreaid.action";//查询医院信息集合
	public static String UPDATE_DOCTORSQC=BASE_HTTP+"updateDocSqc.action";//更新医生擅长科室
	public static String FIND_DIVISION_LIST=BASE_HTTP+"findDivisionList.action";//查询所有科室集合
	public static String INSERT_OR_UPDATE_DOCSQC=BASE_HTTP+"insertOrUpdateDocSqc.action";//新增或者更新医生擅长
	public static String FIND_DOCSQCCUSTOM_BY_DOCTORID=BASE_HTTP+"findDocSqcCustomByDoctorid.action";//通过医生id查询其擅长
	public static String DELETE_SINGLE_SQCPICTURE_BYID=BASE_HTTP+"deleteSingleSqcPictureByid.action";//删除单个擅长
	/**
	 * This line and the next name different server actions whose paths differ only by the trailing
	 * "Status" in the action name. Confusing the two constants silently calls the other action.
	 */
	public static String FIND_VDOCNETSCHEDOCNETSCHETIME_LIST_PATIENT=BASE_HTTP+"findVDocNetscheDocnetschetimeListByDocidVisitdateStatus.action";//查询医生日期下预约时段集合(患者)
	public static String FIND_VDOCNETSCHEDOCNETSCHETIMECUSTOM_LIST=BASE_HTTP+"findVDocNetscheDocnetschetimeListByDocidVisitdate.action";//查询医生日期下时间段集合
	public static String FIND_VDOCNETSCHEDOCNETSCHETIME=BASE_HTTP+"findSingleVDocNetscheDocnetschetime.action";//查询实时预约状态
	/**
	 * Shares the findVDocNetscheDocnetschetimeList prefix with the two lines above but has no
	 * ByDocid suffix, so it is a third, separate action path.
	 */
	public static String FIND_VDOCNETSCHEDOCNETSCHETIME_LIST_DOCTOR=BASE_HTTP+"findVDocNetscheDocnetschetimeList.action";//查询医生时间段集合
	public static String FIND_DOCAPPOINTCOUNT_BY_DOCTORID=BASE_HTTP+"findDocAppointCountByDoctorid.action";//查询医生预约总数
	public static String FIND_PEOPLESUM_AND_APPOINTSUM_OFDATES=BASE_HTTP+"findPeopleSumAndAppointSumOfDates.action";//查询预约人数总和和每日预约总和
	public static String INSERT_DOCNETSCHEDULETIME=BASE_HTTP+"insertDocNetscheduleTime.action";//新增时段
	public static String FIND_SINGLESCHEDULETIMECUSTOM=BASE_HTTP+"findSingleDocNetscheduleTimeCustomByid.action";//通过时段id查询患者信息
	public static String UPDATE_DOCNETSCHEDULETIME=BASE_HTTP+"updateDocNetscheduleTime.action";//更新时段
	public static String DELETE_DOCNETSCHEDULETIME=BASE_HTTP+"deleteDocNetscheduleTime.action";//删除时段
	public static String FIND_APPOINT_LIST_BY_PATIENTIDANDDATE=BASE_HTTP+"findAppointListByPatientidAndDate.action";//查询患者指定时间预约集合
	public static String FIND_PATIENT_CURRENTAPPOINT_LIST=BASE_HTTP+"findCurrentAppointListByPatientid.action";//查询患者当前预约记录(患者)
	public static String FIND_PATIENT_PASSEDDOCAPPOINT_LIST=BASE_HTTP+"findPassedAppointListByPatientid.action";//查询患者历次预约记录(患者)
	public static String INSERT_DOCAPPOINT=BASE_HTTP+"insertDocAppoint.action";//新增预约
	public static String UPDATE_APPOINTMENT_STATUS=BASE_HTTP+"updateAppointmentStatus.action";//更改预约状态
	public static String FIND_DOCFEESETCUSTOM_BY_DOCTORID=BASE_HTTP+"findDocFeesetCustomByDoctorid.action";//查询医生费用设置
	/**
	 * Targets findDocFeesetByDoctorid, the plain variant, whereas the line above calls the Custom
	 * variant of the same lookup. The two are distinct paths.
	 */
	public static String FIND_DOCFEESET_BY_DOCTORID=BASE_HTTP+"findDocFeesetByDoctorid.action";
	public static String INSERT_OR_UPDATE_DOCFEESET=BASE_HTTP+"insertOrUpdateDocFeeset.action";//新增或者更改费用设置
	public static String FIND_APPOINTMENT_BY_VISITDATE_DOCTORID_PATIENTID=BASE_HTTP+"findAppointmentByVisitdateDoctoridPatientid.action";//通过患者id，就诊日期，医生id查询预约情况
	public static String FIND_APPOINTMENT_BY_DOCTORID_AND_STATUS=BASE_HTTP+"findAppointmentByDoctorIdAndStatus.action";//查询指定状态的预约信息(未开始的，就诊中，已结束的)
	public static String FIND_DOCNETSCHEDULE_OF_DATES=BASE_HTTP+"findDocNetscheduleOfDates.action";//查询某月的日程安排，适用于医生自己实时网络预约
	public static String FIND_DOCNETSCHEDULE_CUSTOM_OF_DATES=BASE_HTTP+"findDocNetscheduleCustomOfDates.action";//查询某月的日程安排，适用于医生主页(本月开始)
	public static String FIND_NETCONSULTATION_NOTIFY_LIST=BASE_HTTP+"findNetConsultationNotifyList.action";//查询网络会诊通知列表
	public static String FIND_DOCCLINICSCHEDULECUSTOMLIST_BYDOCTORID=BASE_HTTP+"findDocClinicscheduleCustomListByDoctorid.action";//查询某日的门诊安排
	public static String INSERT_OR_UPDATE_DOCCLINICSCHEDULE=BASE_HTTP+"insertOrUpdateDocClinicschedule.action";//新增或者修改医生门诊时间
	public static String RETURN_SERVER_TIME=BASE_HTTP+"returnServerTime.action";//返回服务器当前时间
	public static String FIND_DOCAGENT_MULTICONDITIONLIST=BASE_HTTP+"findDocAgentMulticonditionList.action";//医生多条件查询
	public static String FIND_DOCTOR_CUSTOM_LIST_BY_AGENTID_AND_ISPASS=BASE_HTTP+"findDoctorCustomListByAgentidAndIspass.action";//查询经纪人，待审核的医生
	/**院校管理**/
	public static String FIND_SCHOOLCUSTOM_LIST_BY_PROVINCEID=BASE_HTTP+"findSchoolCustomListByProvinceid.action";//通过省份id查询学校
	public static String FIND_RESSCHOOLMAJORCUSTOM_LIST=BASE_HTTP+"findResSchoolMajorCustomList.action";//查询所有学校专业
	public static String FIND_EDUCATION_EXPERIENCE_BY_USERID=BASE_HTTP+"findEducationExperienceByUserid.action";//查询自己的教育经历
	public static String INSERT_OR_UPDATE_EDUCATION_EXPERIENCE=BASE_HTTP+"insertOrUpdateEducationExperience.action";//保存或者更新教育背景
	public static String FIND_CHILD_PARAMETER_LIST_BY_PARENTCODE=BASE_HTTP+"findChildParameterListByParentCode.action";//通过父类标识获取参数设置的子类集合(获取学历)
	public static String DELETE_EDUCATION_EXPERIENCE=BASE_HTTP+"deleteEducationExperience.action";//删除教育背景
	/**在线医学用户偏好**/
	public static String FIND_RESPUSHDATE_BY_USERID=BASE_HTTP+"findResPushdateByUserId.action";//查询用户偏好推送设置
	public static String INSERT_OR_UPDATE_USERPREFERENCES=BASE_HTTP+"insertOrUpdateUserPreferences.action";//保存或者更新微信推送时间
	/**安卓升级接口**/
	public static String FIND_ANDROIDAPPVSERSION=BASE_HTTP+"findAndroidAppVsersion.action";//查询最新安卓app版本
	/**文章接口**/
	public static String FIND_BROWSERARTICLE=BASE_HTTP+"browsearticle.action?id=";//查询文章
	public static String FIND_WXBROWSERARTICLE=RTK_HTTP+"browsearticle.action?id=";//查询文章直通式接口
	/**
	 * Built on RTK_HTTP with an open "?id=" query, so the caller appends the seminar id. For
	 * example, BROWSE_FLVSPREAD + "7" yields ".../app/browseFlvSpread.action?id=7" under the
	 * second root.
	 */
	public static String BROWSE_FLVSPREAD=RTK_HTTP+"browseFlvSpread.action?id=";//查看研讨会
	public static String FIND_RESUSERARTICLECUSTOM_LIST_BY_USERID=BASE_HTTP+"findResUserarticleCustomListByUserid.action";//通过用户id查询初始化文章集合
	public static String FIND_RESUSERARTICLECUSTOM_BY_ID=BASE_HTTP+"findResUserarticleCustomByid.action";//查询编辑时候传递的文章准备题材史料
	public static String PUBLISH_RESUSERARTICLE=BASE_HTTP+"publishResUserarticle.action";//发表文章
	public static String DELETE_RESUSERARTICLE_BY_ID=BASE_HTTP+"deleteResUserarticleByid.action";//删除文章
	/**自我关爱 健康记录模块接口**/
	public static String FIND_HEALTHLOG_LIST_BY_PATIENTID=BASE_HTTP+"findHealthlogListByPatientid.action";//通过用户id查询健康记录
	public static String FIND_SINGLE_PATIENTHEALTHLOG_BY_ID=BASE_HTTP+"findSinglePatientHealthlogByid.action";//通过用户id和id查询
	public static String INSERT_PATIENTHEALTHLOG=BASE_HTTP+"insertPatientHealthlog.action";//新增健康记录
	public static String UPDATE_PATIENTHEALTHLOG_BY_ID=BASE_HTTP+"updatePatientHealthlogByid.action";//更新一条健康记录
	public static String DELETE_PATIENTHEALTHLOG_BY_ID=BASE_HTTP+"deletePatientHealthlogByid.action";//删除健康记录
	public static String DELETE_PATIENTHEALTHLOGFILE_BY_ID=BASE_HTTP+"deletePatientHealthlogFileByid.action";//删除附件
	/**患者健康病历接口**/
	public static String FIND_PATIENTHEAL_RECORD_VISITRECORD_LIST=BASE_HTTP+"findPatientHealrecordVisitrecordList.action";//查询患者自己的就诊资料己汇总到网络医院的
	public static String INSERT_PATIENTHEAL_RECORD_VISITRECORD=BASE_HTTP+"insertPatientHealrecordVisitrecord.action";//上传诊后医生所写的病历
	/**健康登记授权模块**/
	public static String FIND_HEALTHLOG_AUTHORITED_LIST=BASE_HTTP+"findHealthlogAuthoritedList.action";//查询已经获得授权的用户列表
	/**患者分享模块**/
	public static String FIND_USERINVITERECORD_CUSTOM_LIST=BASE_HTTP+"findUserInviterecordCustomList.action";//给别人分享下载链接
	public static String FIND_INVITEDUSER_ACCOUNT=BASE_HTTP+"findInvitedUserAccount.action";//查询被邀请的用户本人
	/**
	 * Ends in "?code=" rather than "?id=", so the caller appends a code value. Because it is built
	 * on RTK_HTTP, it uses the second root's fallback host when the property is unset.
	 */
	public static String INTRODUCE_ARTICLE=RTK_HTTP+"introduceArticle.action?code=";//介绍文章
	/**手机验证模块**/
	public static String GET_PHONE_VERIFICATION_CODE=BASE_HTTP+"sendPhoneVerificationCode.action";//获取手机验证码
	public static String VALIDATE_PHONE_VERIFICATION_CODE=BASE_HTTP+"validatePhoneVerificationCode.action";//验证手机验证码
	/**校友模块**/
	public static String FIND_SCHOOLMATES_LIST=BASE_HTTP+"findSchoolmatesList.action";//搜索校友集合
	public static String FIND_SCHOOLMATES_COUNT=BASE_HTTP+"findSchoolmatesCount.action";//统计校友数
	public static String FIND_DOC_COLLEAGUE_LIST=BASE_HTTP+"findDocColleagueList.action";//查询医生同事集合
	public static String FIND_DOC_COLLEAGUE_COUNT=BASE_HTTP+"findDocColleagueCount.action";//查询医生同事数
	/**健康登记授权开放模块**/
	public static String FIND_HEALTH_RECORD_AUTHORITY=BASE_HTTP+"findHealthrecordAuthority.action";//通过操作者id和被操作的id查询一条授权记录
	public static String INSERT_OR_UPDATE_HEALTH_RECORD_AUTHORITY=BASE_HTTP+"insertOrUpdateHealthrecordAuthority.action";//更新或者保存授权设置
	/**
	 * A distinct action path from the line above. It differs by the "_appointment" suffix in the
	 * action name, with an underscore that no other path here uses.
	 */
	public static String INSERT_OR_UPDATE_HEALTHRECORD_AUTHORITY_APPOINTMENT=BASE_HTTP+"insertOrUpdateHealthrecordAuthority_appointment.action";//病历授权给医生去读及长期专家会诊开放给医生的查阅权限
	public static String FIND_PATIENTHEALTHRECORD_AUTHORITYINFO=BASE_HTTP+"findPatientHealthrecordAuthorityInfo.action";//查询到我的并且和它当前有关系的那些患者
	public static String FIND_HEALTHLOG_ATHORITIED_USERS=BASE_HTTP+"findHealthlogAthoritiedUsers.action";//查询已被授权的用户和所有用户
	public static String FIND_AUTHORYTIED_USER_BY_OBJECTID_AND_USERID=BASE_HTTP+"findAuthorytiedUserByObjectidAndUserid.action";//查询分类对应的授权人
	/**设置-用户反馈**/
	public static String INSERT_USERFEEDBACK=BASE_HTTP+"insertUserFeedback.action";//发送反馈
	/**微信支付**/
	public static String INSERT_OR_UPDATE_PAY_WEIXIN_ORDER=BASE_HTTP+"insertOrUpdatePayWeixinorder.action";//生成订单
	/**
	 * Unlike the order and pay-record endpoints around it, the payment callback is built on
	 * RTK_HTTP. With medicalcare.server unset, it points at the second root's default host, while
	 * order creation just above goes to the first root's host.
	 */
	public static String WEIXIN_PAY_CALLBACK_NOTIFY=RTK_HTTP+"weixinPayCallbackNotify.action";//微信回调
	public static String INSERT_PAYRECORD=BASE_HTTP+"insertPayRecord.action";//生成软件自己的订单
	/**与医生预约接口**/
	public static String FIND_PATIENT_RSSAPPOINTMENT_LIST_BYPATIENTID=BASE_HTTP+"findPatientRssappointmentListByPatientid.action";//查询自己的预约列表
	public static String FIND_PATIENT_RSSAPPOINTMENTLISTBY_DOCTORID=BASE_HTTP+"findPatientRssappointmentListByDoctorid.action";//查询那些预约了我的医生
	public static String INSERT_PATIENT_RSSAPPOINTMENT=BASE_HTTP+"insertPatientRssappointment.action";//新增预约列表
	public static String DELETE_PATIENT_RSSAPPOINTMENT=BASE_HTTP+"deletePatientRssappointment.action";//删除预约列表
	/**线上研讨会**/
	public static String INSERT_FLVSPREAD=BASE_HTTP+"insertFlvSpread.action";//新增研讨会
	public static String DELETE_FLVSPREAD=BASE_HTTP+"deleteFlvSpread.action";//删除
	public static String UPDATE_FLVSPREAD=BASE_HTTP+"updateFlvSpread.action";//更改
	public static String FIND_FLVSPREADCUSTOMLIST=BASE_HTTP+"findFlvSpreadCustomList.action";//查询研讨会集合
	public static String FIND_FLVSPREADCUSTOM=BASE_HTTP+"findFlvSpreadCustom.action";//查询一个研讨会
	public static String INSERT_FLVSPREADMEMBER=BASE_HTTP+"insertFlvSpreadMember.action";//新增研讨会成员
	public static String DELETE_FLVSPREADMEMBER=BASE_HTTP+"deleteFlvSpreadMember.action";//删除研讨会成员
	public static String FIND_FLVSPREADMEMBERCUSTOMLIST=BASE_HTTP+"findFlvSpreadMemberCustomList.action";//查询研讨会的成员
	public static String INSERT_FLVSPREADCOMMENT=BASE_HTTP+"insertFlvSpreadComment.action";//新增研讨会评论
	public static String DELETE_FLVSPREADCOMMENT=BASE_HTTP+"deleteFlvSpreadComment.action";//删除研讨会评论
	public static String UPDATE_FLVSPREADCOMMENT=BASE_HTTP+"updateFlvSpreadComment.action";//更改研讨会评论
	public static String FIND_FLVSPREADCOMMENTLIST=BASE_HTTP+"findFlvSpreadCommentList.action";//查询视频评论
	public static String FIND_FLVCATEGORYCUSTOMLIST=BASE_HTTP+"findFlvCategoryCustomList.action";//查询研讨会标签
	public static String INSERTORUPDATE_FLVUSERRSS=BASE_HTTP+"insertOrUpdateFlvUserrss.action";//新增或者更新订阅标签
	public static String FIND_FLVUSERRSSLIST=BASE_HTTP+"findFlvUserRssList.action";//查询订阅记录集合
	public static String INSERT_FLVSPREADPAYRECORD=BASE_HTTP+"insertFlvSpreadPayRecord.action";//新建研讨会收费表记录
	/**共用接口**/
	public static String insert_attachment=BASE_HTTP+"insertAttachment.action";//添加附件
	public static String delete_Attachment=BASE_HTTP+"deleteAttachment.action";//删除附件
	/**
	 * As with the other "?id=" fields, the caller appends the foreign-key id. Without it, the
	 * request ends in "id=" with an empty value.
	 */
	public static String find_AttachmentList=BASE_HTTP+"findAttachmentList.action?id=";//根据外键ID将附件集合查询出来的
	public static String UPDATE_CLINICAPPROVE=BASE_HTTP+"updateClinicApprove.action";//审核前返回门诊信息
	public static String PUSH_GROUPMSG=BASE_HTTP+"pushGroupMsg.action";//群聊天
	public static String PUSH_CHATMSG=BASE_HTTP+"pushChatMsg.action";//私聊
	/**
	 * Only the URL is stored here. The token itself comes from the response to this request, and
	 * this class keeps no copy of it.
	 */
	public static String FIND_TOKEN=BASE_HTTP+"findToken.action";//查询环信的TOKEN
	/**患者 申请取现**/
	public static String FIND_DOCDRAWMONEYAPPLYRECORDLIST_BY_USERID=BASE_HTTP+"findDocDrawMoneyApplyRecordListByUserId.action";//提现流水记录
	public static String INSERT_DOCDRAWMONEYAPPLYRECORD=BASE_HTTP+"insertDocDrawMoneyApplyRecord.action";//申请提现
	public static String FIND_DOCGENERALLEDGER_BY_USERID=BASE_HTTP+"findDocGeneralLedgerByUserId.action";//医生总账
	public static String FIND_FEE_NOTIFYLIST=BASE_HTTP+"findFeeNotifyList.action";//通知
	/**
	 * Field names and paths diverge here: FIND_MY_ORDERLIST points at "myOrderList.action" and
	 * FIND_ONLINEREGISTRATION at "onlineRegistration.action". Neither path has the find prefix the
	 * field names suggest.
	 */
	public static String FIND_MY_ORDERLIST=BASE_HTTP+"myOrderList.action";//我的订单列表
	public static String FIND_ONLINEREGISTRATION=BASE_HTTP+"onlineRegistration.action";//在线挂号
}
