package app.net;

import com.calmevex.stu.bean.ACCLessonLevelTestBean;
import com.calmevex.stu.bean.ACCLessonUnitTestBean;
import com.calmevex.stu.bean.ACCNewLessonBean;
import com.calmevex.stu.bean.ACCUnitSizeInfoBean;
import com.calmevex.stu.bean.ACIntroduceBean;
import com.calmevex.stu.bean.ACXLessonBean;
import com.calmevex.stu.bean.ACXLevelBean;
import com.calmevex.stu.bean.AccCertificateBean;
import com.calmevex.stu.bean.AchieveAwardBean;
import com.calmevex.stu.bean.AchieveInfoResultBean;
import com.calmevex.stu.bean.AwardBean;
import com.calmevex.stu.bean.BannerBean;
import com.calmevex.stu.bean.BannerInfoByStuIdBean;
import com.calmevex.stu.bean.BaseBean;
import com.calmevex.stu.bean.BookClassBean;
import com.calmevex.stu.bean.CancelClassBean;
import com.calmevex.stu.bean.CertificateInfoBean;
import com.calmevex.stu.bean.CheckPushBaseBean;
import com.calmevex.stu.bean.ClientInfoBean;
import com.calmevex.stu.bean.CouponListByUsableBean;
import com.calmevex.stu.bean.CourseInfoBean;
import com.calmevex.stu.bean.CreateLessonTeamResultBean;
import com.calmevex.stu.bean.DrainageInfoBean;
import com.calmevex.stu.bean.EndClassBean;
import com.calmevex.stu.bean.EndResultBean;
import com.calmevex.stu.bean.FindBubbleBean;
import com.calmevex.stu.bean.FinishSingSectionResultBean;
import com.calmevex.stu.bean.GetLessonTeamResultBean;
import com.calmevex.stu.bean.GetPhonicsGoodsInfoBean;
import com.calmevex.stu.bean.GetSubtitleBean;
import com.calmevex.stu.bean.GetTokenByPhoneAndSmsResultBean;
import com.calmevex.stu.bean.GuideCourseBean;
import com.calmevex.stu.bean.HasNewAchieveResultBean;
import com.calmevex.stu.bean.HasNewAwardBean;
import com.calmevex.stu.bean.InviteStatusResultBean;
import com.calmevex.stu.bean.KeyPointCardItemFinishBean;
import com.calmevex.stu.bean.LessonLisetBean;
import com.calmevex.stu.bean.ListActivityBean;
import com.calmevex.stu.bean.ListCourseAwardDetailBean;
import com.calmevex.stu.bean.ListCourseInfoBean;
import com.calmevex.stu.bean.LoginBean;
import com.calmevex.stu.bean.MessageBean;
import com.calmevex.stu.bean.MitCashBackBean;
import com.calmevex.stu.bean.MsgListBean;
import com.calmevex.stu.bean.MsgUnreadBean;
import com.calmevex.stu.bean.NASAConfigBean;
import com.calmevex.stu.bean.NASALessonListBean;
import com.calmevex.stu.bean.NGK_NASAGoodsInfoBean;
import com.calmevex.stu.bean.NasaForFreeBean;
import com.calmevex.stu.bean.NestResultBean;
import com.calmevex.stu.bean.NewLineConfigBean;
import com.calmevex.stu.bean.NewestLearningInfoBean;
import com.calmevex.stu.bean.OSSSignBean;
import com.calmevex.stu.bean.PUConfigBean;
import com.calmevex.stu.bean.PUCourseDetailBean;
import com.calmevex.stu.bean.PULessonListBean;
import com.calmevex.stu.bean.PhonicsCourseDetailBean;
import com.calmevex.stu.bean.PhonicsLevelBean;
import com.calmevex.stu.bean.PhonicsListBean;
import com.calmevex.stu.bean.PhonicsWorkDetailBean;
import com.calmevex.stu.bean.PhonicsWorkInfoBean;
import com.calmevex.stu.bean.PostStartResultBean;
import com.calmevex.stu.bean.ProfileResultBean;
import com.calmevex.stu.bean.PushedTipsBean;
import com.calmevex.stu.bean.QRCodeBean;
import com.calmevex.stu.bean.RandomResultBean;
import com.calmevex.stu.bean.RefreshResultBean;
import com.calmevex.stu.bean.ReplayEndBean;
import com.calmevex.stu.bean.SPHCourseDetailBean;
import com.calmevex.stu.bean.SPHLevelBean;
import com.calmevex.stu.bean.SPHListBean;
import com.calmevex.stu.bean.SaveSingSectionBean;
import com.calmevex.stu.bean.SchedSpanConfirmResultBean;
import com.calmevex.stu.bean.SchedSpanListBean;
import com.calmevex.stu.bean.ShowActivityBean;
import com.calmevex.stu.bean.SingingDetailInfoBean;
import com.calmevex.stu.bean.SingingSimpleInfoBean;
import com.calmevex.stu.bean.StuAchieveBean;
import com.calmevex.stu.bean.StudentLessonBean;
import com.calmevex.stu.bean.StudentLessonListResultBean;
import com.calmevex.stu.bean.XKBSchedSpanResultBean;
import com.calmevex.stu.bean.updateLevelResultBean;
import com.calmevex.stu.data.ApiResult;
import com.calmevex.stu.data.models.AccLevel;
import com.calmevex.stu.data.models.Achievement;
import com.calmevex.stu.data.models.AppShareData;
import com.calmevex.stu.data.models.ClockInActivity;
import com.calmevex.stu.data.models.Counselor;
import com.calmevex.stu.data.models.DailyShareAward;
import com.calmevex.stu.data.models.DiamondMarketConfig;
import com.calmevex.stu.data.models.FloatAD;
import com.calmevex.stu.data.models.IssueTouchBean;
import com.calmevex.stu.data.models.KeyPoint;
import com.calmevex.stu.data.models.LandingPage;
import com.calmevex.stu.data.models.LessonDetail;
import com.calmevex.stu.data.models.LessonDetailPlatform;
import com.calmevex.stu.data.models.LessonDetailSystem;
import com.calmevex.stu.data.models.NoOrderInfo;
import com.calmevex.stu.data.models.PTRecommendLevel;
import com.calmevex.stu.data.models.RecommendCourse;
import com.calmevex.stu.data.models.SaveVideoAward;
import com.calmevex.stu.data.models.SectionContent;
import com.calmevex.stu.data.models.ShareClassContent;
import com.calmevex.stu.data.models.StuCourse;
import com.calmevex.stu.data.models.StuCourseInfo;
import com.calmevex.stu.data.models.StuLessonWrapper;
import com.calmevex.stu.data.models.StuStudyInfo;
import com.calmevex.stu.data.models.UserBasicInfo;
import com.calmevex.stu.data.requestparam.FinishSectionParam;
import com.calmevex.stu.data.requestparam.JustCourseId;
import com.calmevex.stu.data.requestparam.JustPushTipId;
import com.calmevex.stu.data.requestparam.SaveSectionProcessParam;
import com.calmevex.stu.data.requestparam.UpdateAccLevel;
import com.calmevex.stu.data.requestparam.UpdateCourseClick;

import h.a.z;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit接口
 */
public interface StudentApi {

    /**
     * 检测app是否需要推送消息提醒
     */
    @POST("/ac-client/app-push-info/check")
    h.a.g_2<CheckPushBaseBean>
    checkAppPush(@Body RequestBody info);


    /**
     * 查询学生课程列表
     */
    @GET("/ac-client/course-info/stu/list/v4")
    h.a.g_2<ListCourseInfoBean>
    listCoursesV4(@QueryMap Map<String, Object> params);


    /**
     * 按学生id和渠道查询课程列表
     */
    @GET("/ac-client/course-info/stu/list/v4")
    z<ListCourseInfoBean>
    listCoursesByStu(@Query("stuId") Long stuId, @Query("channelId") int channelId);


    /**
     * 个人信息
     */
    @GET("/ac-common/user-stu/{id}")
    h.a.g_2<GetTokenByPhoneAndSmsResultBean>
    getStuUser(@Path("id") long stuId);


    /**
     * 用户基本信息
     */
    @GET("/ac-client/user-stu/info/{id}")
    z<ApiResult<UserBasicInfo>>
    getUserBasicInfo(@Path("id") long stuId);

    /**
     * PU 获取客户端配置信息
     */
    @GET("/ac-client/goods-info/pu/config")
    h.a.g_2<PUConfigBean>
    getPuConfig();


    /**
     * PU 获取课程列表
     */
    @GET("/ac-client/course-detail/princeton")
    h.a.g_2<PULessonListBean>
    getPrincetonLessonList(@QueryMap Map<String, Object> params);


    /**
     * 核心课列表课程信息
     */
    @GET("/ac-client/course-info/stu/v3/{id}")
    h.a.g_2<CourseInfoBean>
    getCourseInfo(@Path("id") long courseId, @QueryMap Map<String, Object> params);


    /**
     * 基础课（自然拼读/视唱）按级别获取课程信息
     */
    @GET("/ac-client/course-info/phonics/level")
    h.a.g_2<PhonicsLevelBean>
    getPhonicsLevel(@QueryMap Map<String, Object> params);


    /**
     * 自然拼读 课程列表
     */
    @GET("/ac-client/course-detail/phonics")
    h.a.g_2<PhonicsListBean>
    getPhonicsLessonList(@QueryMap Map<String, Object> params);


    /**
     * 自然拼读 课程详情
     */
    @GET("/ac-client/stu-lesson-detail/phonics/courseDetail")
    h.a.g_2<PhonicsCourseDetailBean>
    getPhonicsCourseDetail(@QueryMap Map<String, Object> params);


    /**
     * 基础课（自然拼读/视唱）保存进度
     */
    @POST("/ac-client/stu-work-detail/do/save")
    h.a.g_2<BaseBean> saveWorkDetailAlt(@Body RequestBody info);

    /**
     * 基础课（自然拼读/视唱）保存进度
     */
    @POST("/ac-client/stu-work-detail/do/save")
    h.a.g_2<BaseBean>
    saveWorkDetail(@Body RequestBody params);


    /**
     * 自然拼读 获取课件内容
     */
    @GET("/ac-client/stu-work-detail/getWorkDetail")
    h.a.g_2<PhonicsWorkDetailBean>
    getWorkDetail(@QueryMap Map<String, Object> params);


    /**
     * 自然拼读 获取作业信息
     *
     * @param classSchId
     */
    @GET("/ac-client/class-sch/workInfo/phonics/{classSchId}")
    h.a.g_2<PhonicsWorkInfoBean>
    getPhonicsWorkInfo(@Path("classSchId") long classSchId);


    /**
     * 自然拼读 商品列表
     */
    @GET("/ac-client/goods-info/phonics")
    h.a.g_2<GetPhonicsGoodsInfoBean>
    getGoodsInfo(@QueryMap Map<String, Object> params);


    /**
     * 获取商品信息
     */
    @GET("/ac-client/goods-info")
    h.a.g_2<NGK_NASAGoodsInfoBean>
    getNGK_NASAGoodsInfo(@QueryMap Map<String, Object> params);

    /**
     * 获取某个单元的测评
     *
     * @return ACCLessonUnitTestBean{@link ACCLessonUnitTestBean}
     */
    @GET("/ac-client/course-unit/test/info")
    h.a.g_2<ACCLessonUnitTestBean>
    getLessonUnitTest(@Query("courseSectionId") String courseSectionId);


    /**
     * 根据用户id和课程id查询当前是否在学
     *
     * @param params [stuId and courseId]
     */
    @GET("/ac-client/stu-course/selectByStuIdAndCourseId")
    h.a.g_2<StudentLessonBean>
    getStuLessonByCourse(@QueryMap Map<String, Object> params);


    /**
     * 查询学生课程列表
     */
    @GET("/ac-client/stu-course/v2")
    h.a.g_2<StudentLessonListResultBean>
    listStudentLessons(@QueryMap Map<String, Object> params);


    /**
     * 查询学生上课记录
     */
    @GET("/ac-client/stu-lesson-detail/{stuId}")
    h.a.g_2<LessonLisetBean>
    listStuLessonDetails(@Path("stuId") long stuId, @QueryMap Map<String, Object> params);


    /**
     * PU 课程详情
     */
    @GET("/ac-client/stu-lesson-detail/princeton/courseDetail")
    h.a.g_2<PUCourseDetailBean>
    getPrincetonCourseDetail(@QueryMap Map<String, Object> params);

    /**
     * 是否显示邀约机制弹框
     */
    @GET("/ac-mkt/invite-award/isShowActivity")
    h.a.g_2<ShowActivityBean>
    getShowActivity(@QueryMap Map<String, Object> params);

    /**
     * 是否领取邀约机制的奖励
     */
    @GET("ac-mkt/invite-award/inviteStatus")
    h.a.g_2<InviteStatusResultBean>
    getInviteStatus(@QueryMap Map<String, Object> params);

    /**
     * 查询学生拥有的优惠券列表
     *
     * @param params
     */
    @GET("/ac-client/coupon-info/listByUsable/v2")
    h.a.g_2<CouponListByUsableBean>
    listUsableCoupons(@QueryMap Map<String, Object> params);

    /**
     * 马上学习 默认建组
     */
    @POST("/ac-client/stu-lesson-team")
    h.a.g_2<CreateLessonTeamResultBean>
    createLessonTeam(@Body RequestBody params);

    /**
     * 马上学习 强制建组
     */
    @POST(" /ac-client/stu-lesson-team/force-add")
    z<ApiResult<CreateLessonTeamResultBean.LessonTeam>>
    forceAddLessonTeam(@Body RequestBody params);

    /**
     * 获取原有的建组关系/获取建组状态
     */
    @GET("/ac-client/stu-lesson-team")
    h.a.g_2<GetLessonTeamResultBean>
    getLessonTeam(@QueryMap Map<String, Object> params);


    /**
     * 保存预习项
     */
    @POST("/ac-client/stu-prepare-item/save")
    h.a.g_2<BaseBean>
    savePrepareItem(@Body RequestBody params);


    /**
     * 系统课 保存课程进度
     */
    @POST("/ac-client/stu-course-unit-detail/save")
    h.a.g_2<BaseBean>
    saveCourseUnitDetail(@Body RequestBody params);


    /**
     * 查询系统课请求课程单元数据
     */
    @POST("/ac-client/course-unit/list/system/v2")
    z<ApiResult<List<ACCNewLessonBean>>>
    listSystemUnits(@Body Map<String, Object> params);

    /**
     * 查询系统课请求课程常规单元数据
     */
    @POST("/ac-client/course-unit/list/regularSystem")
    z<ApiResult<List<ACXLessonBean>>>
    listRegularSystemUnits(@Body Map<String, Object> params);

    /**
     * 系统课解锁单元
     */
    @POST("/ac-client/course-unit/system/unlock")
    z<ApiResult<Void>>
    unlockSystemUnit(@Body Map<String, Object> params);

    /**
     * 获取级别测评信息
     *
     * @return ACCLessonLevelTestBean
     */
    @GET("/ac-client/course-unit/test/info")
    z<ApiResult<ACCLessonLevelTestBean>>
    getLessonLevelTest(@Query("courseSectionId") long courseSectionId);

    /**
     * 获取课程详情信息
     *
     * @return LessonDetailSystem 系统课课程详情
     */
    @GET("/ac-client/course-detail/stu/v3")
    h.a.j_2<ApiResult<LessonDetailSystem>> getCourseDetailV3(@Query("courseDetailId") long courseDetailId,
                                                         @Query("debug") int debug);

    /**
     * 获取ACX课程详情
     *
     * @return LessonDetailSystem lesson detail
     */
    @GET("/ac-client/course-detail/stu/acx")
    h.a.j_2<ApiResult<LessonDetailSystem>> getAcxCourseDetail(@Query("courseDetailId") long courseDetailId,
                                                          @Query("debug") int debug);

    /**
     * 获取平台课课程详情
     *
     * @return LessonDetailPlatform
     */
    @GET("/ac-client/course-detail/stu")
    h.a.j_2<ApiResult<LessonDetailPlatform>> getCourseDetail(@Query("courseDetailId") Long courseDetailId,
                                                         @Query("classSchId") Long classSchId);


    /**
     * 获取课程环节列表
     */
    @GET("/ac-client/course-detail/listSection")
    h.a.j_2<ApiResult<List<LessonDetail.Section>>>
    listSections(@Query("courseDetailId") long courseDetailId);


    /**
     * 获取核心课程信息
     *
     * @param courseId  课程id
     * @param stuId     学生id
     * @param channelId 渠道id
     * @return stuCourse info
     */
    @GET("/ac-client/course-info/stu/v3/{id}")
    h.a.j_2<ApiResult<StuCourseInfo>> getStuCourseInfo(@Path("id") long courseId, @Query("stuId") long stuId, @Query("channelId") int channelId);

    /**
     * 上传跟读视频
     */
    @POST("/ac-client/stu-course-section-detail/do/save")
    h.a.g_2<BaseBean>
    saveSingSection(@Body SaveSingSectionBean params);

    /**
     * Posts to the same path as saveSingSection, but with a SaveSectionProcessParam body. The
     * server tells the two payloads apart only by their serialized fields. Both methods return
     * BaseBean, so a change to this path or its response shape must be made in both declarations.
     */
    @POST("/ac-client/stu-course-section-detail/do/save")
    h.a.g_2<BaseBean>
    saveSectionProcess(@Body SaveSectionProcessParam params);

    /**
     * 记录用户点击课程
     */
    @POST("/ac-client/stu-course/updateClickStatus")
    h.a.g_2<BaseBean>
    updateCourseClick(@Body UpdateCourseClick params);

    /**
     * 获取有多少个单元
     *
     * @param courseId
     * @param level
     * @return ACCUnitSizeInfoBean
     */
    @GET("/ac-client/course-info/unit/v3")
    h.a.g_2<ACCUnitSizeInfoBean>
    getUnitSizeInfo(@Query("courseId") Long courseId, @Query("level") int level);

    /**
     * 查询某个课程所有级别
     *
     * @param courseId course id
     */
    @GET("/ac-client/course-info/level/{id}")
    z<ApiResult<List<AccLevel>>>
    getCourseLevels(@Path("id") long courseId);

    /**
     * 查询所有已购买级别
     *
     * @param courseId
     */
    @GET("/ac-client/course-info/listPurchasedLevel")
    z<ApiResult<List<ACXLevelBean>>>
    listPurchasedLevels(@Query("courseId") Long courseId);


    /**
     * 查询可用级别
     *
     * @param params courseId
     */
    @POST("/ac-client/course-info/listAvailableLevel")
    z<ApiResult<List<AccLevel>>>
    listAvailableLevels(@Body JustCourseId params);


    /**
     * 上传socket日志
     *
     * @param info
     */
    @POST("/ac-client/client-log/socket")
    h.a.g_2<BaseBean>
    logSocket(@Body RequestBody info);


    /**
     * 上传作业日志
     *
     * @param info
     */
    @POST("/ac-client/client-log/homework")
    h.a.g_2<BaseBean>
    logHomework(@Body RequestBody info);


    /**
     * 上传操作统计数据
     *
     * @param info
     */
    @POST("/ac-client/opt-detail")
    h.a.g_2<BaseBean>
    uploadOptDetail(@Body RequestBody info);


    /**
     * 查询课程章节
     *
     * @param classId
     * @param songId
     * @param isPhonicsOrSong
     */
    @GET("/ac-client/stu-course-section-detail/listSectionItem")
    h.a.g_2<SingingDetailInfoBean>
    listSectionItems(@Query("courseSectionId") long classId,
                     @Query("sectionType") int songId,
                     @Query("type") int isPhonicsOrSong);


    /**
     * 获取课程环节内容
     */
    @GET("/ac-client/course-section/content")
    h.a.g_2<SingingSimpleInfoBean>
    getSectionSimpleContent(@Query("courseSectionId") long courseSectionId);


    /**
     * 获取课程环节内容
     */
    @GET("/ac-client/course-section/content")
    z<ApiResult<List<SectionContent>>>
    getSectionContent(@Query("courseSectionId") long courseSectionId);


    /**
     * 完成单词卡片项
     */
    @POST("/ac-client/stu-words-detail/item/complete")
    z<ApiResult<KeyPointCardItemFinishBean>>

    completeWordsItem(@Body Map<String, Object> params);


    /**
     * 获取课程重点单词列表
     */
    @GET(" /ac-client/course-detail-word/{courseDetailId}")
    z<ApiResult<List<KeyPoint>>>
    getKeyPoints(@Path("courseDetailId") Long courseDetailId);


    /**
     * 完成单词学习
     */
    @POST("/ac-client/stu-words-detail/complete")
    z<ApiResult>
    completeWords(@Body Map<String, Object> params);


    /**
     * 完成课程环节
     */
    @POST("/ac-client/stu-course-section-detail/do/end")
    h.a.g_2<FinishSingSectionResultBean>
    endSingSection(@Body FinishSectionParam params);


    /**
     * 完成课程环节
     */
    @POST("/ac-client/stu-course-section-detail/do/end")
    z<ApiResult<SaveVideoAward>>
    endSectionDetail(@Body FinishSectionParam params);


    /**
     * 保存回放项
     */
    @POST("/ac-client/stu-replay-item/save")
    h.a.g_2<BaseBean>
    saveReplayItem(@Body RequestBody params);

    /**
     * 获取介绍配置
     */
    @GET("/ac-client/config-info/descConfig")
    z<ApiResult<List<ACIntroduceBean>>>
    getIntroduceConfig();


    /**
     * 训练营上课时间列表
     */
    @GET("/ac-client/course-detail-config/listClassCampSchedSpan")
    h.a.j_2<ApiResult<List<LessonDetail.ClassSchTime>>>
    listClassCampSchedSpan(@Query("courseDetailId") long courseDetailId);


    /**
     * 预约课程时间列表
     *
     * @param courseDetailId
     */
    @GET("/ac-client/course-detail-config/listSchedSpan")
    h.a.j_2<ApiResult<List<LessonDetail.ClassSchTime>>>
    listSchedSpan(@Query("courseDetailId") long courseDetailId);


    /**
     * 预约课程时间列表
     *
     * @param params
     */
    @GET("/ac-client/course-detail-config/listSchedSpan")
    h.a.g_2<SchedSpanListBean>
    getSchedSpanList(@QueryMap Map<String, Object> params);


    /**
     * 上传设备信息
     *
     * @param params
     */
    @POST("/ac-client/device-detail/save/v2")
    h.a.g_2<BaseBean>
    saveDeviceDetail(@Body RequestBody params);


    /**
     * 记录进入教室日志
     */
    @POST("/ac-client/client-log/enterClassroom")
    h.a.g_2<BaseBean>
    logEnterClassroom(@Body RequestBody params);


    /**
     * 获取最新周报id
     *
     * @return NewestLearningInfoBean
     */
    @GET("/ac-client/stu-course-weekly-report/lastReportId")
    z<ApiResult<NewestLearningInfoBean>>
    getLastReportId();

    /**
     * 解锁课程
     *
     * @param info
     * @return BaseBean
     */
    @POST("/ac-client/stu-course/unlock")
    h.a.g_2<BaseBean>
    unlockCourse(@Body RequestBody info);


    /**
     * 保存意见
     *
     * @param info
     */
    @POST("/ac-client/complain-detail/save")
    z<ApiResult<Object>>
    saveComplaint(@Body RequestBody info);


    /**
     * 获取客服二维码
     */
    @GET("/ac-client/help-center/customer-service/qr-code")
    h.a.g_2<QRCodeBean>
    getCustomerServiceQrCode();


    /**
     * 随机获取名字
     *
     * @param params
     */
    @GET("/ac-common/name-template/getRandom")
    h.a.g_2<RandomResultBean>
    getRandomName(@QueryMap Map<String, Object> params);


    /**
     * 查询分享配置
     *
     * @param key
     * @return AppShareData
     */
    @GET("/ac-client/share-config/getByKey")
    h.a.j_2<ApiResult<AppShareData>>
    getShareConfig(@Query("key") String key);


    /**
     * listStuClassSch
     */
    @GET("/ac-client/class-sch/listStuClassSch/v4")
    z<ApiResult<StuLessonWrapper>>
    listStuClassSch();


    /**
     * 获取线路配置
     *
     * @return NewLineConfigBean
     */
    @GET("/ac-client/line-config/v2")
    z<ApiResult<NewLineConfigBean>>
    getLineConfig();


    /**
     * 获取客户端信息
     */
    @GET("/ac-common/common/clientInfo")
    h.a.g_2<ClientInfoBean>
    getClientInfo();


    /**
     * 获取学生成就
     */
    @GET("/ac-client/stu-achieve")
    h.a.g_2<StuAchieveBean>
    getAchieve();


    /**
     * 成就列表
     */
    @GET("/ac-client/stu-achieve/listAchieve")
    z<ApiResult<List<Achievement>>>
    listAchievements();


    /**
     * 新获得的成就列表
     */
    @GET("/ac-client/stu-achieve/listNewAchieve")
    z<ApiResult<List<Achievement>>>
    listNewAchievements();


    /**
     * 获取成就奖励列表
     */
    @GET("/ac-client/stu-achieve-award")
    h.a.g_2<AchieveAwardBean>
    getAchieveAwards();


    /**
     * 领取成就奖励
     */
    @POST("/ac-client/stu-achieve-award/{achieveAwardId}")
    h.a.g_2<BaseBean>
    acknowledgeAchieveAward(@Path("achieveAwardId") long achieveAwardId);


    /**
     * 是否有新奖励
     */
    @GET("/ac-client/stu-achieve-award/hasNewAward")
    h.a.g_2<HasNewAwardBean>
    hasNewAward();


    /**
     * 是否有新成就
     */
    @GET("/ac-client/stu-achieve/hasNewAchieve")
    h.a.g_2<HasNewAchieveResultBean>
    hasNewAchieve();


    /**
     * 查看成就详情
     */
    @GET("/ac-client/stu-achieve/{id}")
    h.a.g_2<AchieveInfoResultBean>
    getAchieveInfo(@Path("id") long id);


    /**
     * 获取系统发送的消息列表
     */
    @GET("/ac-client/message-center/list")
    z<ApiResult<List<MessageBean>>>
    getMessageList(@QueryMap Map<String, Object> params);


    /**
     * 弹窗列表
     */
    @GET("/ac-client/popup-info/pushedTips")
    h.a.g_2<PushedTipsBean>
    getPushedTips();


    /**
     * Decodes the response into Counselor, the same model that getCounselor uses for
     * /ac-client/flow-relation/stu. A field added to or renamed in Counselor changes how both
     * responses are parsed.
     */
    @GET("/ac-client/popup-info/app-follow-popup-info")
    z<ApiResult<Counselor>>
    getAppFollowPopup();


    /**
     * The body is the JustPushTipId request object, serialized whole by the converter, and the
     * data comes back as a single Integer inside ApiResult. Because the data is a boxed Integer,
     * callers unwrapping it should allow for null.
     */
    @POST("/ac-client/popup-info/reach")
    z<ApiResult<Integer>>
    reachPopup(@Body JustPushTipId params);


    /**
     * 引导课列表
     */
    @GET("/ac-client/popup-info/guideCourse")
    h.a.g_2<GuideCourseBean>
    getGuideCourse();


    /**
     * 更新课程引导状态
     */
    @POST("/ac-client/stu-course/updateGuideStatus")
    h.a.g_2<BaseBean>
    updateGuideStatus(@Body RequestBody params);


    /**
     * 更新课程提醒状态
     */
    @POST("/ac-client/stu-course/updateNoticeStatus")
    h.a.g_2<BaseBean>
    updateNoticeStatus(@Body RequestBody params);


    /**
     * 手机号登录
     *
     * @param params
     */
    @POST("/ac-common/oauth/mobile/stu")
    h.a.g_2<LoginBean>
    loginByMobile(@Body RequestBody params);

    /**
     * 短信验证码登录
     *
     * @param params
     */
    @POST("/ac-common/oauth/sms/stu")
    h.a.g_2<LoginBean>
    loginBySms(@Body RequestBody params);


    /**
     * 上传推送信息
     *
     * @param info
     */
    @POST("/ac-client/app-push-info")
    h.a.g_2<BaseBean>
    uploadAppPushInfo(@Body RequestBody info);


    /**
     * 发送短信
     *
     * @param info
     */
    @POST("/ac-common/ms-code")
    h.a.g_2<BaseBean>
    sendMsCode(@Body RequestBody info);


    /**
     * 刷新token
     */
    @GET("/ac-common/oauth/refresh")
    h.a.g_2<RefreshResultBean>
    refreshToken(@QueryMap Map<String, Object> params);


    /**
     * 上传App日志
     *
     * @param info
     */
    @POST("/ac-client/client-log/video")
    h.a.g_2<BaseBean>
    logVideo(@Body RequestBody info);


    /**
     * Returns a plain retrofit2.Call instead of the wrapper types the other methods use. Nothing
     * is sent until the caller runs execute() or enqueue(). A Call instance can be run only once,
     * so a retry needs clone() or a fresh call to signOss. The request body goes out exactly as
     * built, with no converter in between.
     */
    @POST("ac-common/oss-sign")
    Call<OSSSignBean>
    signOss(@Body RequestBody params);


    /**
     * 上传App日志
     *
     * @param info
     */
    @POST("/ac-client/client-log/wordsRepeat")
    h.a.g_2<BaseBean>
    logWordsRepeat(@Body RequestBody info);


    /**
     * 上传App日志
     *
     * @param info
     */
    @POST("/ac-client/client-log/agora")
    h.a.g_2<BaseBean>
    logAgora(@Body RequestBody info);


    /**
     * 上传App日志
     *
     * @param info
     */
    @POST("/ac-client/client-log/courseware")
    h.a.g_2<BaseBean>
    logCourseware(@Body RequestBody info);


    /**
     * 发送微信订阅消息
     */
    @POST("/ac-client/wechat/send-subscribe-message")
    h.a.g_2<BaseBean>
    sendSubscribeMessage(@Body RequestBody params);


    /**
     * 获取问题触达信息
     */
    @GET("/ac-client/issue-touch")
    z<ApiResult<IssueTouchBean>>
    getIssueTouch(@Query("type") int type, @Query("deviceType") int deviceType);


    /**
     * 获取配置信息
     *
     * @param params
     */
    @GET("/ac-client/profile/{appId}/{buildId}")
    h.a.g_2<ProfileResultBean>
    getProfile(@Path("appId") int appId, @Path("buildId") int buildId, @QueryMap Map<String, Object> params);


    /**
     * 查询Banner
     */
    @GET("/ac-common/banner-info/listByUser")
    z<ApiResult<List<BannerBean>>>
    listUserBanners(@QueryMap Map<String, Object> params);


    /**
     * 查询活动Banner
     */
    @GET("/ac-common/banner-info/listActivity")
    z<ApiResult<List<ListActivityBean>>>
    listActivityBanners(@QueryMap Map<String, Object> params);


    /**
     * 首页浮窗广告
     */
    @GET("/ac-client/app-panel-config")
    z<ApiResult<List<FloatAD>>>
    listFloatAds();


    /**
     * 查询消息列表
     *
     * @param params
     */
    @GET("/ac-client/message-center/list")
    h.a.g_2<MsgListBean>
    getMsgList(@QueryMap Map<String, Object> params);


    /**
     * 获取未读消息
     */
    @GET("/ac-client/message-center/unread-cnt")
    h.a.g_2<MsgUnreadBean>
    getUnreadCount();


    /**
     * 查询NASA直播课列表
     */
    @GET("/ac-client/course-detail/nasa")
    h.a.g_2<NASALessonListBean>
    getNasaLessonList(@QueryMap Map<String, Object> params);


    /**
     * 查询发现页气泡
     */
    @GET("/ac-client/navbar/find/bubble")
    z<ApiResult<FindBubbleBean>>
    getFindBubble(@QueryMap Map<String, Object> params);


    /**
     * 更新解锁动画状态
     */
    @POST("/ac-client/course-unit/updateLockAnimationStatus")
    h.a.g_2<BaseBean>
    updateLockAnimationStatus(@Body RequestBody info);


    /**
     * This is the level-scoped form of updateLockAnimationStatus. That method posts a RequestBody
     * to a course-unit path, while this one posts a Map that the converter serializes. Every map
     * entry becomes a body field, so the keys must match the server's field names exactly.
     * ApiResult<Void> means only the result status carries information, and no data is read back.
     */
    @POST("/ac-client/stu-course-level/updateLockAnimationStatus")
    z<ApiResult<Void>>
    updateLevelLockAnimation(@Body Map<String, Object> params);


    /**
     * 更新学生级别
     */
    @PUT("/ac-common/user-stu/updateLevel")
    h.a.g_2<updateLevelResultBean>
    updateStuLevel(@Body RequestBody params);


    /**
     * 更新用户信息
     *
     * @return BaseBean
     */
    @PUT("/ac-common/user/{id}")
    h.a.g_2<BaseBean>
    updateUser(@Path("id") long userId, @Body RequestBody params);


    /**
     * 查询上课时间
     *
     * @param params
     */
    @GET("/ac-client/stu-course/schedSpan")
    h.a.g_2<XKBSchedSpanResultBean>
    getSchedSpan(@QueryMap Map<String, Object> params);


    /**
     * 确认课程时间
     *
     * @param params
     */
    @POST("/ac-client/stu-course/updateSchedSpan")
    h.a.g_2<SchedSpanConfirmResultBean>
    updateSchedSpan(@Body RequestBody params);


    /**
     * 查询下一节课
     */
    @GET("/ac-client/stu-course-detail/next")
    h.a.g_2<NestResultBean>
    getNextCourseDetail(@QueryMap Map<String, Object> params);


    /**
     * 查询课程奖励
     *
     * @param params
     */
    @GET("/ac-client/course-award-detail/listCourseAwardDetail")
    h.a.g_2<ListCourseAwardDetailBean>
    listCourseAwardDetail(@QueryMap Map<String, Object> params);


    /**
     * 领取课程奖励
     *
     * @param params
     */
    @POST("/ac-client/course-award-detail/getAward")
    h.a.g_2<AwardBean>
    getCourseAward(@Body RequestBody params);


    /**
     * 更新Phonics级别
     */
    @POST("/ac-client/stu-course/updatePhonicsLevel")
    h.a.g_2<BaseBean>
    updatePhonicsLevel(@Body RequestBody params);


    /**
     * 查询SPH级别
     */
    @GET("/ac-client/course-info/sph/level")
    h.a.g_2<SPHLevelBean>
    getSphLevel(@QueryMap Map<String, Object> params);


    /**
     * SPH 课程列表
     */
    @GET("/ac-client/course-detail/sph")
    h.a.g_2<SPHListBean>
    getSphLessonList(@QueryMap Map<String, Object> params);


    /**
     * SPH 课程详情
     */
    @GET("/ac-client/stu-lesson-detail/sph/courseDetail")
    h.a.g_2<SPHCourseDetailBean>
    getSphCourseDetail(@QueryMap Map<String, Object> params);


    /**
     * 开始课程
     *
     * @param params courseId,courseDetailId
     */
    @POST("/ac-client/stu-lesson-detail/start")
    h.a.g_2<PostStartResultBean>
    startLessonDetail(@Body RequestBody params);


    /**
     * 结束课程
     *
     * @param params
     */
    @POST("/ac-client/stu-lesson-detail/end")
    h.a.g_2<EndClassBean>
    endClass(@Body RequestBody params);


    /**
     * 回放开始
     *
     * @param params
     */
    @POST("/ac-client/stu-lesson-detail/replay/start")
    h.a.g_2<BaseBean>
    startReplay(@Body RequestBody params);


    /**
     * 回放结束
     *
     * @param params
     */
    @POST("/ac-client/stu-lesson-detail/replay/end")
    h.a.g_2<ReplayEndBean>
    endReplay(@Body RequestBody params);


    /**
     * 开始预习
     *
     * @param params
     */
    @POST("/ac-client/stu-prepare-detail/start")
    h.a.g_2<LoginBean>
    startPrepareDetail(@Body RequestBody params);


    /**
     * 结束预习
     *
     * @param params
     */
    @POST("/ac-client/stu-prepare-detail/end")
    h.a.g_2<EndResultBean>
    endPrepareDetail(@Body RequestBody params);


    /**
     * 更新引导视频状态
     *
     * @param params
     */
    @PUT("/ac-client/stu-lesson-detail/updateGuideVideoStatus")
    z<ApiResult<Void>>
    updateGuideVideoStatus(@Body RequestBody params);


    /**
     * 查询推荐课程
     */
    @GET("/ac-client/class-sch/suggestion")
    z<ApiResult<RecommendCourse>>
    getRecommendCourse();


    /**
     * 查询推荐级别
     */
    @GET("/ac-client/pt/acc/remindLevel/{stuId}")
    z<ApiResult<PTRecommendLevel>>
    getRecommendLevel(@Path("stuId") long stuId);


    /**
     * 修改课程级别
     */
    @POST("/ac-client/stu-course/updateLevel")
    z<ApiResult<Void>>
    updateAccLevel(@Body UpdateAccLevel params);


    /**
     * Takes the same UpdateAccLevel body and returns the same ApiResult<Void> as updateAccLevel,
     * but posts to the trial-level path. Changing the fields of UpdateAccLevel therefore changes
     * the payload of both calls.
     */
    @POST("ac-client/stu-course/updateTrialLevel")
    z<ApiResult<Void>>
    updateTrialLevel(@Body UpdateAccLevel params);


    /**
     * 取消课程
     */
    @POST("/ac-client/class-sch-sub/cancelClassSchSub")
    h.a.g_2<CancelClassBean>
    cancelClassSchSub(@Body RequestBody params);


    /**
     * 更新SPH级别
     */
    @POST("/ac-client/stu-course/updateSphLevel")
    h.a.g_2<BaseBean>
    updateSphLevel(@Body RequestBody params);


    /**
     * 预约课程
     *
     * @param params
     */
    @POST("/ac-client/class-sch-sub/bookClassSchSub")
    h.a.g_2<BookClassBean>
    bookClassSchSub(@Body RequestBody params);


    /**
     * NASA课程免费领取
     */
    @POST("/ac-order/order-info/nasaForFree")
    h.a.g_2<NasaForFreeBean>
    getNasaForFree(@Body RequestBody params);


    /**
     * 获取顾问信息
     */
    @GET("/ac-client/flow-relation/stu")
    z<ApiResult<Counselor>>
    getCounselor();


    /**
     * 获取学生活动banner信息
     */
    @GET("/ac-client/activity-banner-info/getByStuId")
    h.a.g_2<BannerInfoByStuIdBean>
    getBannerInfoByStuId(@QueryMap Map<String, Object> params);


    /**
     * 更新领取状态
     */
    @POST("/ac-client/stu-course/updateGetStatus")
    z<ApiResult<Void>>
    updateGetStatus(@Body RequestBody params);

    /**
     * 更新试听提醒状态
     */
    @POST("/ac-client/stu-course/updateTrailNoticeStatus")
    h.a.g_2<BaseBean>
    updateTrialNoticeStatus(@Body RequestBody params);


    /**
     * 获取课程返现活动
     * <p>
     * courseId
     */
    @GET("/ac-client/activity-info/courseCashBack/{courseId}")
    z<ApiResult<MitCashBackBean>>
    getCourseCashBack(@Path("courseId") Long courseId);


    /**
     * 未下单课程信息
     */
    @GET("/ac-client/course-detail/listByPackId")
    z<ApiResult<NoOrderInfo>>
    getNoOrderInfo();


    /**
     * 学习概览
     *
     * @param stuId
     */
    @GET("/ac-client/stu-lesson-detail/getStudyInfo")
    z<ApiResult<StuStudyInfo>>
    getStudyInfo(@Query("stuId") long stuId);

    /**
     * 完成老师通话
     *
     * @param params
     */
    @POST("/ac-client/stu-course-level/completeTeacherCall")
    z<ApiResult<Void>>
    completeTeacherCall(@Body Map<String, Object> params);

    /**
     * 更新首次弹窗状态
     *
     * @param params
     */
    @POST("/ac-client/stu-course-level/updateFirstPopupStatus")
    z<ApiResult<Void>>
    updateFirstPopupStatus(@Body RequestBody params);


    /**
     * 完成证书
     *
     * @param params
     */
    @POST("/ac-client/stu-course-level/completeCertificate")
    z<ApiResult<Void>>
    completeCertificate(@Body Map<String, Object> params);


    /**
     * 获取级别证书
     *
     * @param courseId
     * @param level
     */
    @GET("/ac-client/stu-course-level/getCertificate")
    z<ApiResult<AccCertificateBean>>
    getAccCertificate(@Query("courseId") long courseId, @Query("level") int level);


    /**
     * 获取免登录地址
     */
    @GET("/ac-mkt/duiba-order/getFreeLoginUrl")
    h.a.j_2<ApiResult<String>>
    getFreeLoginUrl();


    /**
     * 获取课后分享图片
     */
    @GET("/ac-client/share-info/lesson-end/pic")
    z<ApiResult<ShareClassContent>>
    getLessonEndSharePic(@Query("stuId") long stuId,
                         @Query("courseDetailId") long courseDetailId,
                         @Query("classSchId") long classSchId);


    /**
     * 领取每日分享奖励
     */
    @POST("/ac-client/share-info/dailyShareAward")
    h.a.j_2<ApiResult<DailyShareAward>> claimDailyShareAward();


    /**
     * 更新奖励弹窗状态
     *
     * @param params
     */
    @POST("/ac-client/user-award-detail/updatePopupStatus")
    h.a.j_2<ApiResult<Void>> updateAwardPopupStatus(@Body Map<String, Object> params);


    /**
     * 查询金刚位
     *
     * @param deviceType
     */
    @GET("/ac-client/app-drainage-config/v2/{deviceType}")
    z<ApiResult<List<DrainageInfoBean>>>
    getDrainageInfo(@Path("deviceType") int deviceType);


    /**
     * 查询开屏
     */
    @GET("/ac-client/landing-page")
    z<ApiResult<LandingPage>>
    getLandingPage();


    /**
     * 查询钻石买心配置
     */
    @GET("/ac-client/config-info/diamondMallConfig")
    h.a.j_2<ApiResult<DiamondMarketConfig>>
    getDiamondMallConfig();

    /**
     * 上课打卡活动
     */
    @GET("/ac-client/activity/attendLesson")
    h.a.j_2<ApiResult<ClockInActivity>>
    getAttendLesson();


    /**
     * 查询电子证书
     *
     * @param params
     */
    @POST("/ac-client/stu-course-detail/certificate")
    h.a.g_2<CertificateInfoBean>
    getCertificate(@Body RequestBody params);


    /**
     * 获取字幕
     */
    @GET("/ac-client/course-detail/getSubtitle/{id}")
    h.a.g_2<GetSubtitleBean>
    getSubtitle(@Path("id") long id);


    /**
     * 获取NASA配置
     */
    @GET("/ac-client/goods-info/nasa/config")
    h.a.g_2<NASAConfigBean>
    getNasaConfig();


    /**
     * 查询学生课程列表
     */
    @GET("/ac-client/stu-course/v3")
    z<ApiResult<List<StuCourse>>>
    listStuCourses(@Query("stuId") long stuId);

}
