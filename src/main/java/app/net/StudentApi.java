/*
 * Declares the HTTP endpoints of the student client as a Retrofit service interface, so Retrofit
 * builds the implementation and each method call becomes one request against the configured base
 * URL. Arguments reach the request in three ways: @Path values fill the braced URL segments,
 * @Query and @QueryMap values are appended as query parameters, and @Body values become the
 * request body, where an okhttp3 RequestBody is sent as built and typed objects or Maps go through
 * the registered converter. Most methods return RxJava 2 Observable, Single or Maybe, which need
 * an RxJava 2 call adapter on the Retrofit instance, and the request runs only when the stream is
 * subscribed. Several server paths are declared twice with different return shapes, either an
 * older bean such as BaseBean or an ApiResult wrapper, so a caller picks the method whose result
 * type it expects, and both hit the same endpoint. The interface holds no state, and its methods
 * need no call order of their own.
 */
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

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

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
    Observable<CheckPushBaseBean>
    checkAppPush(@Body RequestBody info);


    /**
     * 查询学生课程列表
     */
    @GET("/ac-client/course-info/stu/list/v4")
    Observable<ListCourseInfoBean>
    listCoursesV4(@QueryMap Map<String, Object> params);


    /**
     * 按学生id和渠道查询课程列表
     */
    @GET("/ac-client/course-info/stu/list/v4")
    Single<ListCourseInfoBean>
    listCoursesByStu(@Query("stuId") Long stuId, @Query("channelId") int channelId);


    /**
     * 个人信息
     */
    @GET("/ac-common/user-stu/{id}")
    Observable<GetTokenByPhoneAndSmsResultBean>
    getStuUser(@Path("id") long stuId);


    /**
     * 用户基本信息
     */
    @GET("/ac-client/user-stu/info/{id}")
    Single<ApiResult<UserBasicInfo>>
    getUserBasicInfo(@Path("id") long stuId);

    /**
     * PU 获取客户端配置信息
     */
    @GET("/ac-client/goods-info/pu/config")
    Observable<PUConfigBean>
    getPuConfig();


    /**
     * PU 获取课程列表
     */
    @GET("/ac-client/course-detail/princeton")
    Observable<PULessonListBean>
    getPrincetonLessonList(@QueryMap Map<String, Object> params);


    /**
     * 核心课列表课程信息
     */
    @GET("/ac-client/course-info/stu/v3/{id}")
    Observable<CourseInfoBean>
    getCourseInfo(@Path("id") long courseId, @QueryMap Map<String, Object> params);


    /**
     * 基础课（自然拼读/视唱）按级别获取课程信息
     */
    @GET("/ac-client/course-info/phonics/level")
    Observable<PhonicsLevelBean>
    getPhonicsLevel(@QueryMap Map<String, Object> params);


    /**
     * 自然拼读 课程列表
     */
    @GET("/ac-client/course-detail/phonics")
    Observable<PhonicsListBean>
    getPhonicsLessonList(@QueryMap Map<String, Object> params);


    /**
     * 自然拼读 课程详情
     */
    @GET("/ac-client/stu-lesson-detail/phonics/courseDetail")
    Observable<PhonicsCourseDetailBean>
    getPhonicsCourseDetail(@QueryMap Map<String, Object> params);


    /**
     * 基础课（自然拼读/视唱）保存进度
     */
    @POST("/ac-client/stu-work-detail/do/save")
    Observable<BaseBean> saveWorkDetailAlt(@Body RequestBody info);

    /**
     * 基础课（自然拼读/视唱）保存进度
     */
    @POST("/ac-client/stu-work-detail/do/save")
    Observable<BaseBean>
    saveWorkDetail(@Body RequestBody params);


    /**
     * 自然拼读 获取课件内容
     */
    @GET("/ac-client/stu-work-detail/getWorkDetail")
    Observable<PhonicsWorkDetailBean>
    getWorkDetail(@QueryMap Map<String, Object> params);


    /**
     * 自然拼读 获取作业信息
     *
     * @param classSchId
     */
    @GET("/ac-client/class-sch/workInfo/phonics/{classSchId}")
    Observable<PhonicsWorkInfoBean>
    getPhonicsWorkInfo(@Path("classSchId") long classSchId);


    /**
     * 自然拼读 商品列表
     */
    @GET("/ac-client/goods-info/phonics")
    Observable<GetPhonicsGoodsInfoBean>
    getGoodsInfo(@QueryMap Map<String, Object> params);


    /**
     * 获取商品信息
     */
    @GET("/ac-client/goods-info")
    Observable<NGK_NASAGoodsInfoBean>
    getNGK_NASAGoodsInfo(@QueryMap Map<String, Object> params);

    /**
     * 获取某个单元的测评
     *
     * @return ACCLessonUnitTestBean{@link ACCLessonUnitTestBean}
     */
    @GET("/ac-client/course-unit/test/info")
    Observable<ACCLessonUnitTestBean>
    getLessonUnitTest(@Query("courseSectionId") String courseSectionId);


    /**
     * 根据用户id和课程id查询当前是否在学
     *
     * @param params [stuId and courseId]
     */
    @GET("/ac-client/stu-course/selectByStuIdAndCourseId")
    Observable<StudentLessonBean>
    getStuLessonByCourse(@QueryMap Map<String, Object> params);


    /**
     * 查询学生课程列表
     */
    @GET("/ac-client/stu-course/v2")
    Observable<StudentLessonListResultBean>
    listStudentLessons(@QueryMap Map<String, Object> params);


    /**
     * 查询学生上课记录
     */
    @GET("/ac-client/stu-lesson-detail/{stuId}")
    Observable<LessonLisetBean>
    listStuLessonDetails(@Path("stuId") long stuId, @QueryMap Map<String, Object> params);


    /**
     * PU 课程详情
     */
    @GET("/ac-client/stu-lesson-detail/princeton/courseDetail")
    Observable<PUCourseDetailBean>
    getPrincetonCourseDetail(@QueryMap Map<String, Object> params);

    /**
     * 是否显示邀约机制弹框
     */
    @GET("/ac-mkt/invite-award/isShowActivity")
    Observable<ShowActivityBean>
    getShowActivity(@QueryMap Map<String, Object> params);

    /**
     * 是否领取邀约机制的奖励
     */
    @GET("ac-mkt/invite-award/inviteStatus")
    Observable<InviteStatusResultBean>
    getInviteStatus(@QueryMap Map<String, Object> params);

    /**
     * 查询学生拥有的优惠券列表
     *
     * @param params
     */
    @GET("/ac-client/coupon-info/listByUsable/v2")
    Observable<CouponListByUsableBean>
    listUsableCoupons(@QueryMap Map<String, Object> params);

    /**
     * 马上学习 默认建组
     */
    @POST("/ac-client/stu-lesson-team")
    Observable<CreateLessonTeamResultBean>
    createLessonTeam(@Body RequestBody params);

    /**
     * 马上学习 强制建组
     */
    @POST(" /ac-client/stu-lesson-team/force-add")
    Single<ApiResult<CreateLessonTeamResultBean.LessonTeam>>
    forceAddLessonTeam(@Body RequestBody params);

    /**
     * 获取原有的建组关系/获取建组状态
     */
    @GET("/ac-client/stu-lesson-team")
    Observable<GetLessonTeamResultBean>
    getLessonTeam(@QueryMap Map<String, Object> params);


    /**
     * 保存预习项
     */
    @POST("/ac-client/stu-prepare-item/save")
    Observable<BaseBean>
    savePrepareItem(@Body RequestBody params);


    /**
     * 系统课 保存课程进度
     */
    @POST("/ac-client/stu-course-unit-detail/save")
    Observable<BaseBean>
    saveCourseUnitDetail(@Body RequestBody params);


    /**
     * 查询系统课请求课程单元数据
     */
    @POST("/ac-client/course-unit/list/system/v2")
    Single<ApiResult<List<ACCNewLessonBean>>>
    listSystemUnits(@Body Map<String, Object> params);

    /**
     * 查询系统课请求课程常规单元数据
     */
    @POST("/ac-client/course-unit/list/regularSystem")
    Single<ApiResult<List<ACXLessonBean>>>
    listRegularSystemUnits(@Body Map<String, Object> params);

    /**
     * 系统课解锁单元
     */
    @POST("/ac-client/course-unit/system/unlock")
    Single<ApiResult<Void>>
    unlockSystemUnit(@Body Map<String, Object> params);

    /**
     * 获取级别测评信息
     *
     * @return ACCLessonLevelTestBean
     */
    @GET("/ac-client/course-unit/test/info")
    Single<ApiResult<ACCLessonLevelTestBean>>
    getLessonLevelTest(@Query("courseSectionId") long courseSectionId);

    /**
     * 获取课程详情信息
     *
     * @return LessonDetailSystem 系统课课程详情
     */
    @GET("/ac-client/course-detail/stu/v3")
    Maybe<ApiResult<LessonDetailSystem>> getCourseDetailV3(@Query("courseDetailId") long courseDetailId,
                                                         @Query("debug") int debug);

    /**
     * 获取ACX课程详情
     *
     * @return LessonDetailSystem lesson detail
     */
    @GET("/ac-client/course-detail/stu/acx")
    Maybe<ApiResult<LessonDetailSystem>> getAcxCourseDetail(@Query("courseDetailId") long courseDetailId,
                                                          @Query("debug") int debug);

    /**
     * 获取平台课课程详情
     *
     * @return LessonDetailPlatform
     */
    @GET("/ac-client/course-detail/stu")
    Maybe<ApiResult<LessonDetailPlatform>> getCourseDetail(@Query("courseDetailId") Long courseDetailId,
                                                         @Query("classSchId") Long classSchId);


    /**
     * 获取课程环节列表
     */
    @GET("/ac-client/course-detail/listSection")
    Maybe<ApiResult<List<LessonDetail.Section>>>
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
    Maybe<ApiResult<StuCourseInfo>> getStuCourseInfo(@Path("id") long courseId, @Query("stuId") long stuId, @Query("channelId") int channelId);

    /**
     * 上传跟读视频
     */
    @POST("/ac-client/stu-course-section-detail/do/save")
    Observable<BaseBean>
    saveSingSection(@Body SaveSingSectionBean params);

    /**
     * Posts to the same section-save path as saveSingSection above, but takes a typed
     * SaveSectionProcessParam, so the converter serializes that object instead of a
     * SaveSingSectionBean, and the caller gets the same BaseBean back. Because both methods reach
     * one endpoint, the server sees only the serialized fields, so a change to either parameter
     * class alters what this shared endpoint receives.
     */
    @POST("/ac-client/stu-course-section-detail/do/save")
    Observable<BaseBean>
    saveSectionProcess(@Body SaveSectionProcessParam params);

    /**
     * 记录用户点击课程
     */
    @POST("/ac-client/stu-course/updateClickStatus")
    Observable<BaseBean>
    updateCourseClick(@Body UpdateCourseClick params);

    /**
     * 获取有多少个单元
     *
     * @param courseId
     * @param level
     * @return ACCUnitSizeInfoBean
     */
    @GET("/ac-client/course-info/unit/v3")
    Observable<ACCUnitSizeInfoBean>
    getUnitSizeInfo(@Query("courseId") Long courseId, @Query("level") int level);

    /**
     * 查询某个课程所有级别
     *
     * @param courseId course id
     */
    @GET("/ac-client/course-info/level/{id}")
    Single<ApiResult<List<AccLevel>>>
    getCourseLevels(@Path("id") long courseId);

    /**
     * 查询所有已购买级别
     *
     * @param courseId
     */
    @GET("/ac-client/course-info/listPurchasedLevel")
    Single<ApiResult<List<ACXLevelBean>>>
    listPurchasedLevels(@Query("courseId") Long courseId);


    /**
     * 查询可用级别
     *
     * @param params courseId
     */
    @POST("/ac-client/course-info/listAvailableLevel")
    Single<ApiResult<List<AccLevel>>>
    listAvailableLevels(@Body JustCourseId params);


    /**
     * 上传socket日志
     *
     * @param info
     */
    @POST("/ac-client/client-log/socket")
    Observable<BaseBean>
    logSocket(@Body RequestBody info);


    /**
     * 上传作业日志
     *
     * @param info
     */
    @POST("/ac-client/client-log/homework")
    Observable<BaseBean>
    logHomework(@Body RequestBody info);


    /**
     * 上传操作统计数据
     *
     * @param info
     */
    @POST("/ac-client/opt-detail")
    Observable<BaseBean>
    uploadOptDetail(@Body RequestBody info);


    /**
     * 查询课程章节
     *
     * @param classId
     * @param songId
     * @param isPhonicsOrSong
     */
    @GET("/ac-client/stu-course-section-detail/listSectionItem")
    Observable<SingingDetailInfoBean>
    listSectionItems(@Query("courseSectionId") long classId,
                     @Query("sectionType") int songId,
                     @Query("type") int isPhonicsOrSong);


    /**
     * 获取课程环节内容
     */
    @GET("/ac-client/course-section/content")
    Observable<SingingSimpleInfoBean>
    getSectionSimpleContent(@Query("courseSectionId") long courseSectionId);


    /**
     * 获取课程环节内容
     */
    @GET("/ac-client/course-section/content")
    Single<ApiResult<List<SectionContent>>>
    getSectionContent(@Query("courseSectionId") long courseSectionId);


    /**
     * 完成单词卡片项
     */
    @POST("/ac-client/stu-words-detail/item/complete")
    Single<ApiResult<KeyPointCardItemFinishBean>>

    completeWordsItem(@Body Map<String, Object> params);


    /**
     * 获取课程重点单词列表
     */
    @GET(" /ac-client/course-detail-word/{courseDetailId}")
    Single<ApiResult<List<KeyPoint>>>
    getKeyPoints(@Path("courseDetailId") Long courseDetailId);


    /**
     * 完成单词学习
     */
    @POST("/ac-client/stu-words-detail/complete")
    Single<ApiResult>
    completeWords(@Body Map<String, Object> params);


    /**
     * 完成课程环节
     */
    @POST("/ac-client/stu-course-section-detail/do/end")
    Observable<FinishSingSectionResultBean>
    endSingSection(@Body FinishSectionParam params);


    /**
     * 完成课程环节
     */
    @POST("/ac-client/stu-course-section-detail/do/end")
    Single<ApiResult<SaveVideoAward>>
    endSectionDetail(@Body FinishSectionParam params);


    /**
     * 保存回放项
     */
    @POST("/ac-client/stu-replay-item/save")
    Observable<BaseBean>
    saveReplayItem(@Body RequestBody params);

    /**
     * 获取介绍配置
     */
    @GET("/ac-client/config-info/descConfig")
    Single<ApiResult<List<ACIntroduceBean>>>
    getIntroduceConfig();


    /**
     * 训练营上课时间列表
     */
    @GET("/ac-client/course-detail-config/listClassCampSchedSpan")
    Maybe<ApiResult<List<LessonDetail.ClassSchTime>>>
    listClassCampSchedSpan(@Query("courseDetailId") long courseDetailId);


    /**
     * 预约课程时间列表
     *
     * @param courseDetailId
     */
    @GET("/ac-client/course-detail-config/listSchedSpan")
    Maybe<ApiResult<List<LessonDetail.ClassSchTime>>>
    listSchedSpan(@Query("courseDetailId") long courseDetailId);


    /**
     * 预约课程时间列表
     *
     * @param params
     */
    @GET("/ac-client/course-detail-config/listSchedSpan")
    Observable<SchedSpanListBean>
    getSchedSpanList(@QueryMap Map<String, Object> params);


    /**
     * 上传设备信息
     *
     * @param params
     */
    @POST("/ac-client/device-detail/save/v2")
    Observable<BaseBean>
    saveDeviceDetail(@Body RequestBody params);


    /**
     * 记录进入教室日志
     */
    @POST("/ac-client/client-log/enterClassroom")
    Observable<BaseBean>
    logEnterClassroom(@Body RequestBody params);


    /**
     * 获取最新周报id
     *
     * @return NewestLearningInfoBean
     */
    @GET("/ac-client/stu-course-weekly-report/lastReportId")
    Single<ApiResult<NewestLearningInfoBean>>
    getLastReportId();

    /**
     * 解锁课程
     *
     * @param info
     * @return BaseBean
     */
    @POST("/ac-client/stu-course/unlock")
    Observable<BaseBean>
    unlockCourse(@Body RequestBody info);


    /**
     * 保存意见
     *
     * @param info
     */
    @POST("/ac-client/complain-detail/save")
    Single<ApiResult<Object>>
    saveComplaint(@Body RequestBody info);


    /**
     * 获取客服二维码
     */
    @GET("/ac-client/help-center/customer-service/qr-code")
    Observable<QRCodeBean>
    getCustomerServiceQrCode();


    /**
     * 随机获取名字
     *
     * @param params
     */
    @GET("/ac-common/name-template/getRandom")
    Observable<RandomResultBean>
    getRandomName(@QueryMap Map<String, Object> params);


    /**
     * 查询分享配置
     *
     * @param key
     * @return AppShareData
     */
    @GET("/ac-client/share-config/getByKey")
    Maybe<ApiResult<AppShareData>>
    getShareConfig(@Query("key") String key);


    /**
     * listStuClassSch
     */
    @GET("/ac-client/class-sch/listStuClassSch/v4")
    Single<ApiResult<StuLessonWrapper>>
    listStuClassSch();


    /**
     * 获取线路配置
     *
     * @return NewLineConfigBean
     */
    @GET("/ac-client/line-config/v2")
    Single<ApiResult<NewLineConfigBean>>
    getLineConfig();


    /**
     * 获取客户端信息
     */
    @GET("/ac-common/common/clientInfo")
    Observable<ClientInfoBean>
    getClientInfo();


    /**
     * 获取学生成就
     */
    @GET("/ac-client/stu-achieve")
    Observable<StuAchieveBean>
    getAchieve();


    /**
     * 成就列表
     */
    @GET("/ac-client/stu-achieve/listAchieve")
    Single<ApiResult<List<Achievement>>>
    listAchievements();


    /**
     * 新获得的成就列表
     */
    @GET("/ac-client/stu-achieve/listNewAchieve")
    Single<ApiResult<List<Achievement>>>
    listNewAchievements();


    /**
     * 获取成就奖励列表
     */
    @GET("/ac-client/stu-achieve-award")
    Observable<AchieveAwardBean>
    getAchieveAwards();


    /**
     * 领取成就奖励
     */
    @POST("/ac-client/stu-achieve-award/{achieveAwardId}")
    Observable<BaseBean>
    acknowledgeAchieveAward(@Path("achieveAwardId") long achieveAwardId);


    /**
     * 是否有新奖励
     */
    @GET("/ac-client/stu-achieve-award/hasNewAward")
    Observable<HasNewAwardBean>
    hasNewAward();


    /**
     * 是否有新成就
     */
    @GET("/ac-client/stu-achieve/hasNewAchieve")
    Observable<HasNewAchieveResultBean>
    hasNewAchieve();


    /**
     * 查看成就详情
     */
    @GET("/ac-client/stu-achieve/{id}")
    Observable<AchieveInfoResultBean>
    getAchieveInfo(@Path("id") long id);


    /**
     * 获取系统发送的消息列表
     */
    @GET("/ac-client/message-center/list")
    Single<ApiResult<List<MessageBean>>>
    getMessageList(@QueryMap Map<String, Object> params);


    /**
     * 弹窗列表
     */
    @GET("/ac-client/popup-info/pushedTips")
    Observable<PushedTipsBean>
    getPushedTips();


    /**
     * Fetches the follow-up popup for the app and decodes it into the same Counselor model that
     * getCounselor returns, wrapped in ApiResult. It takes no arguments, so the request has no
     * query or body. As a Single it emits exactly one result or an error, so callers must handle
     * the error path rather than an empty completion.
     */
    @GET("/ac-client/popup-info/app-follow-popup-info")
    Single<ApiResult<Counselor>>
    getAppFollowPopup();


    /**
     * Reports a popup as reached by posting a JustPushTipId body, which the converter serializes,
     * and the response carries an Integer inside ApiResult. The Single emits that wrapped value
     * once or fails, so a caller reading the Integer must first check the ApiResult it is wrapped
     * in.
     */
    @POST("/ac-client/popup-info/reach")
    Single<ApiResult<Integer>>
    reachPopup(@Body JustPushTipId params);


    /**
     * 引导课列表
     */
    @GET("/ac-client/popup-info/guideCourse")
    Observable<GuideCourseBean>
    getGuideCourse();


    /**
     * 更新课程引导状态
     */
    @POST("/ac-client/stu-course/updateGuideStatus")
    Observable<BaseBean>
    updateGuideStatus(@Body RequestBody params);


    /**
     * 更新课程提醒状态
     */
    @POST("/ac-client/stu-course/updateNoticeStatus")
    Observable<BaseBean>
    updateNoticeStatus(@Body RequestBody params);


    /**
     * 手机号登录
     *
     * @param params
     */
    @POST("/ac-common/oauth/mobile/stu")
    Observable<LoginBean>
    loginByMobile(@Body RequestBody params);

    /**
     * 短信验证码登录
     *
     * @param params
     */
    @POST("/ac-common/oauth/sms/stu")
    Observable<LoginBean>
    loginBySms(@Body RequestBody params);


    /**
     * 上传推送信息
     *
     * @param info
     */
    @POST("/ac-client/app-push-info")
    Observable<BaseBean>
    uploadAppPushInfo(@Body RequestBody info);


    /**
     * 发送短信
     *
     * @param info
     */
    @POST("/ac-common/ms-code")
    Observable<BaseBean>
    sendMsCode(@Body RequestBody info);


    /**
     * 刷新token
     */
    @GET("/ac-common/oauth/refresh")
    Observable<RefreshResultBean>
    refreshToken(@QueryMap Map<String, Object> params);


    /**
     * 上传App日志
     *
     * @param info
     */
    @POST("/ac-client/client-log/video")
    Observable<BaseBean>
    logVideo(@Body RequestBody info);


    /**
     * Unlike most paths here, this one has no leading slash, so Retrofit resolves it relative to
     * the base URL's own path rather than from the host root, and a base URL with a path prefix
     * ending in a slash keeps that prefix. It returns a plain Retrofit Call instead of an Rx type,
     * so nothing is sent until the caller runs execute for a blocking result or enqueue for a
     * callback, and each Call object can be executed only once.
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
    Observable<BaseBean>
    logWordsRepeat(@Body RequestBody info);


    /**
     * 上传App日志
     *
     * @param info
     */
    @POST("/ac-client/client-log/agora")
    Observable<BaseBean>
    logAgora(@Body RequestBody info);


    /**
     * 上传App日志
     *
     * @param info
     */
    @POST("/ac-client/client-log/courseware")
    Observable<BaseBean>
    logCourseware(@Body RequestBody info);


    /**
     * 发送微信订阅消息
     */
    @POST("/ac-client/wechat/send-subscribe-message")
    Observable<BaseBean>
    sendSubscribeMessage(@Body RequestBody params);


    /**
     * 获取问题触达信息
     */
    @GET("/ac-client/issue-touch")
    Single<ApiResult<IssueTouchBean>>
    getIssueTouch(@Query("type") int type, @Query("deviceType") int deviceType);


    /**
     * 获取配置信息
     *
     * @param params
     */
    @GET("/ac-client/profile/{appId}/{buildId}")
    Observable<ProfileResultBean>
    getProfile(@Path("appId") int appId, @Path("buildId") int buildId, @QueryMap Map<String, Object> params);


    /**
     * 查询Banner
     */
    @GET("/ac-common/banner-info/listByUser")
    Single<ApiResult<List<BannerBean>>>
    listUserBanners(@QueryMap Map<String, Object> params);


    /**
     * 查询活动Banner
     */
    @GET("/ac-common/banner-info/listActivity")
    Single<ApiResult<List<ListActivityBean>>>
    listActivityBanners(@QueryMap Map<String, Object> params);


    /**
     * 首页浮窗广告
     */
    @GET("/ac-client/app-panel-config")
    Single<ApiResult<List<FloatAD>>>
    listFloatAds();


    /**
     * 查询消息列表
     *
     * @param params
     */
    @GET("/ac-client/message-center/list")
    Observable<MsgListBean>
    getMsgList(@QueryMap Map<String, Object> params);


    /**
     * 获取未读消息
     */
    @GET("/ac-client/message-center/unread-cnt")
    Observable<MsgUnreadBean>
    getUnreadCount();


    /**
     * 查询NASA直播课列表
     */
    @GET("/ac-client/course-detail/nasa")
    Observable<NASALessonListBean>
    getNasaLessonList(@QueryMap Map<String, Object> params);


    /**
     * 查询发现页气泡
     */
    @GET("/ac-client/navbar/find/bubble")
    Single<ApiResult<FindBubbleBean>>
    getFindBubble(@QueryMap Map<String, Object> params);


    /**
     * 更新解锁动画状态
     */
    @POST("/ac-client/course-unit/updateLockAnimationStatus")
    Observable<BaseBean>
    updateLockAnimationStatus(@Body RequestBody info);


    /**
     * Posts a Map as the body, which the converter turns into an object whose keys are the map
     * keys, so the key names the caller puts in must match what the level endpoint reads. This
     * targets the stu-course-level path, while updateLockAnimationStatus above targets the
     * course-unit path with a raw RequestBody. The ApiResult carries Void, so only the wrapper's
     * status tells the caller whether the update was applied.
     */
    @POST("/ac-client/stu-course-level/updateLockAnimationStatus")
    Single<ApiResult<Void>>
    updateLevelLockAnimation(@Body Map<String, Object> params);


    /**
     * 更新学生级别
     */
    @PUT("/ac-common/user-stu/updateLevel")
    Observable<updateLevelResultBean>
    updateStuLevel(@Body RequestBody params);


    /**
     * 更新用户信息
     *
     * @return BaseBean
     */
    @PUT("/ac-common/user/{id}")
    Observable<BaseBean>
    updateUser(@Path("id") long userId, @Body RequestBody params);


    /**
     * 查询上课时间
     *
     * @param params
     */
    @GET("/ac-client/stu-course/schedSpan")
    Observable<XKBSchedSpanResultBean>
    getSchedSpan(@QueryMap Map<String, Object> params);


    /**
     * 确认课程时间
     *
     * @param params
     */
    @POST("/ac-client/stu-course/updateSchedSpan")
    Observable<SchedSpanConfirmResultBean>
    updateSchedSpan(@Body RequestBody params);


    /**
     * 查询下一节课
     */
    @GET("/ac-client/stu-course-detail/next")
    Observable<NestResultBean>
    getNextCourseDetail(@QueryMap Map<String, Object> params);


    /**
     * 查询课程奖励
     *
     * @param params
     */
    @GET("/ac-client/course-award-detail/listCourseAwardDetail")
    Observable<ListCourseAwardDetailBean>
    listCourseAwardDetail(@QueryMap Map<String, Object> params);


    /**
     * 领取课程奖励
     *
     * @param params
     */
    @POST("/ac-client/course-award-detail/getAward")
    Observable<AwardBean>
    getCourseAward(@Body RequestBody params);


    /**
     * 更新Phonics级别
     */
    @POST("/ac-client/stu-course/updatePhonicsLevel")
    Observable<BaseBean>
    updatePhonicsLevel(@Body RequestBody params);


    /**
     * 查询SPH级别
     */
    @GET("/ac-client/course-info/sph/level")
    Observable<SPHLevelBean>
    getSphLevel(@QueryMap Map<String, Object> params);


    /**
     * SPH 课程列表
     */
    @GET("/ac-client/course-detail/sph")
    Observable<SPHListBean>
    getSphLessonList(@QueryMap Map<String, Object> params);


    /**
     * SPH 课程详情
     */
    @GET("/ac-client/stu-lesson-detail/sph/courseDetail")
    Observable<SPHCourseDetailBean>
    getSphCourseDetail(@QueryMap Map<String, Object> params);


    /**
     * 开始课程
     *
     * @param params courseId,courseDetailId
     */
    @POST("/ac-client/stu-lesson-detail/start")
    Observable<PostStartResultBean>
    startLessonDetail(@Body RequestBody params);


    /**
     * 结束课程
     *
     * @param params
     */
    @POST("/ac-client/stu-lesson-detail/end")
    Observable<EndClassBean>
    endClass(@Body RequestBody params);


    /**
     * 回放开始
     *
     * @param params
     */
    @POST("/ac-client/stu-lesson-detail/replay/start")
    Observable<BaseBean>
    startReplay(@Body RequestBody params);


    /**
     * 回放结束
     *
     * @param params
     */
    @POST("/ac-client/stu-lesson-detail/replay/end")
    Observable<ReplayEndBean>
    endReplay(@Body RequestBody params);


    /**
     * 开始预习
     *
     * @param params
     */
    @POST("/ac-client/stu-prepare-detail/start")
    Observable<LoginBean>
    startPrepareDetail(@Body RequestBody params);


    /**
     * 结束预习
     *
     * @param params
     */
    @POST("/ac-client/stu-prepare-detail/end")
    Observable<EndResultBean>
    endPrepareDetail(@Body RequestBody params);


    /**
     * 更新引导视频状态
     *
     * @param params
     */
    @PUT("/ac-client/stu-lesson-detail/updateGuideVideoStatus")
    Single<ApiResult<Void>>
    updateGuideVideoStatus(@Body RequestBody params);


    /**
     * 查询推荐课程
     */
    @GET("/ac-client/class-sch/suggestion")
    Single<ApiResult<RecommendCourse>>
    getRecommendCourse();


    /**
     * 查询推荐级别
     */
    @GET("/ac-client/pt/acc/remindLevel/{stuId}")
    Single<ApiResult<PTRecommendLevel>>
    getRecommendLevel(@Path("stuId") long stuId);


    /**
     * 修改课程级别
     */
    @POST("/ac-client/stu-course/updateLevel")
    Single<ApiResult<Void>>
    updateAccLevel(@Body UpdateAccLevel params);


    /**
     * Sends the same UpdateAccLevel body as updateAccLevel, but to the trial-level path, so one
     * parameter class serves both updates. The path has no leading slash, so Retrofit resolves it
     * relative to the base URL's path instead of the host root. The ApiResult carries Void, so
     * success is judged only from the wrapper or from an error on the Single.
     */
    @POST("ac-client/stu-course/updateTrialLevel")
    Single<ApiResult<Void>>
    updateTrialLevel(@Body UpdateAccLevel params);


    /**
     * 取消课程
     */
    @POST("/ac-client/class-sch-sub/cancelClassSchSub")
    Observable<CancelClassBean>
    cancelClassSchSub(@Body RequestBody params);


    /**
     * 更新SPH级别
     */
    @POST("/ac-client/stu-course/updateSphLevel")
    Observable<BaseBean>
    updateSphLevel(@Body RequestBody params);


    /**
     * 预约课程
     *
     * @param params
     */
    @POST("/ac-client/class-sch-sub/bookClassSchSub")
    Observable<BookClassBean>
    bookClassSchSub(@Body RequestBody params);


    /**
     * NASA课程免费领取
     */
    @POST("/ac-order/order-info/nasaForFree")
    Observable<NasaForFreeBean>
    getNasaForFree(@Body RequestBody params);


    /**
     * 获取顾问信息
     */
    @GET("/ac-client/flow-relation/stu")
    Single<ApiResult<Counselor>>
    getCounselor();


    /**
     * 获取学生活动banner信息
     */
    @GET("/ac-client/activity-banner-info/getByStuId")
    Observable<BannerInfoByStuIdBean>
    getBannerInfoByStuId(@QueryMap Map<String, Object> params);


    /**
     * 更新领取状态
     */
    @POST("/ac-client/stu-course/updateGetStatus")
    Single<ApiResult<Void>>
    updateGetStatus(@Body RequestBody params);

    /**
     * 更新试听提醒状态
     */
    @POST("/ac-client/stu-course/updateTrailNoticeStatus")
    Observable<BaseBean>
    updateTrialNoticeStatus(@Body RequestBody params);


    /**
     * 获取课程返现活动
     * <p>
     * courseId
     */
    @GET("/ac-client/activity-info/courseCashBack/{courseId}")
    Single<ApiResult<MitCashBackBean>>
    getCourseCashBack(@Path("courseId") Long courseId);


    /**
     * 未下单课程信息
     */
    @GET("/ac-client/course-detail/listByPackId")
    Single<ApiResult<NoOrderInfo>>
    getNoOrderInfo();


    /**
     * 学习概览
     *
     * @param stuId
     */
    @GET("/ac-client/stu-lesson-detail/getStudyInfo")
    Single<ApiResult<StuStudyInfo>>
    getStudyInfo(@Query("stuId") long stuId);

    /**
     * 完成老师通话
     *
     * @param params
     */
    @POST("/ac-client/stu-course-level/completeTeacherCall")
    Single<ApiResult<Void>>
    completeTeacherCall(@Body Map<String, Object> params);

    /**
     * 更新首次弹窗状态
     *
     * @param params
     */
    @POST("/ac-client/stu-course-level/updateFirstPopupStatus")
    Single<ApiResult<Void>>
    updateFirstPopupStatus(@Body RequestBody params);


    /**
     * 完成证书
     *
     * @param params
     */
    @POST("/ac-client/stu-course-level/completeCertificate")
    Single<ApiResult<Void>>
    completeCertificate(@Body Map<String, Object> params);


    /**
     * 获取级别证书
     *
     * @param courseId
     * @param level
     */
    @GET("/ac-client/stu-course-level/getCertificate")
    Single<ApiResult<AccCertificateBean>>
    getAccCertificate(@Query("courseId") long courseId, @Query("level") int level);


    /**
     * 获取免登录地址
     */
    @GET("/ac-mkt/duiba-order/getFreeLoginUrl")
    Maybe<ApiResult<String>>
    getFreeLoginUrl();


    /**
     * 获取课后分享图片
     */
    @GET("/ac-client/share-info/lesson-end/pic")
    Single<ApiResult<ShareClassContent>>
    getLessonEndSharePic(@Query("stuId") long stuId,
                         @Query("courseDetailId") long courseDetailId,
                         @Query("classSchId") long classSchId);


    /**
     * 领取每日分享奖励
     */
    @POST("/ac-client/share-info/dailyShareAward")
    Maybe<ApiResult<DailyShareAward>> claimDailyShareAward();


    /**
     * 更新奖励弹窗状态
     *
     * @param params
     */
    @POST("/ac-client/user-award-detail/updatePopupStatus")
    Maybe<ApiResult<Void>> updateAwardPopupStatus(@Body Map<String, Object> params);


    /**
     * 查询金刚位
     *
     * @param deviceType
     */
    @GET("/ac-client/app-drainage-config/v2/{deviceType}")
    Single<ApiResult<List<DrainageInfoBean>>>
    getDrainageInfo(@Path("deviceType") int deviceType);


    /**
     * 查询开屏
     */
    @GET("/ac-client/landing-page")
    Single<ApiResult<LandingPage>>
    getLandingPage();


    /**
     * 查询钻石买心配置
     */
    @GET("/ac-client/config-info/diamondMallConfig")
    Maybe<ApiResult<DiamondMarketConfig>>
    getDiamondMallConfig();

    /**
     * 上课打卡活动
     */
    @GET("/ac-client/activity/attendLesson")
    Maybe<ApiResult<ClockInActivity>>
    getAttendLesson();


    /**
     * 查询电子证书
     *
     * @param params
     */
    @POST("/ac-client/stu-course-detail/certificate")
    Observable<CertificateInfoBean>
    getCertificate(@Body RequestBody params);


    /**
     * 获取字幕
     */
    @GET("/ac-client/course-detail/getSubtitle/{id}")
    Observable<GetSubtitleBean>
    getSubtitle(@Path("id") long id);


    /**
     * 获取NASA配置
     */
    @GET("/ac-client/goods-info/nasa/config")
    Observable<NASAConfigBean>
    getNasaConfig();


    /**
     * 查询学生课程列表
     */
    @GET("/ac-client/stu-course/v3")
    Single<ApiResult<List<StuCourse>>>
    listStuCourses(@Query("stuId") long stuId);

}
