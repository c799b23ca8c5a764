/*
 * Builds the graph once, in the private constructor. initViewModels fills a map from view-model
 * class to provider, which becomes the single ViewModelFactory, and initInjectors fills a map from
 * activity or fragment class to injector factory, which becomes the single
 * DispatchingAndroidInjector. Each injector registered there hands that factory to the object it
 * receives, and activities also get the dispatcher as their fragment injector, so fragments
 * resolve through the same map. Each lambda provider written here builds a new object on every
 * get, and each injection gets a new builder. builder() is the only way in.
 */
package app.di.component;

import android.app.Application;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import app.acx.levelselect.usecase.LoadAcxLevelUseCase;
import app.acx.levelselect.viewmodel.LevelSelectViewModel;
import app.data.repository.ActivityListViewModel;
import app.data.repository.BannerViewModel;
import app.data.repository.CourseDetailViewModel;
import app.data.repository.FindBubbleViewModel;
import app.data.repository.HasNewAchieveViewModel;
import app.lesson.detail.LessonListViewModel;
import app.data.repository.LessonRepository;
import app.data.repository.PushTipsViewModel;
import app.data.repository.ShowActivityViewModel;
import app.data.repository.TokenLoginViewModel;
import app.data.repository.UnitLessonViewModel;
import app.data.repository.UnitSizeViewModel;
import app.data.repository.UnitTestViewModel;
import app.data.repository.UnreadCountViewModel;
import app.di.activity.AccLevelSelectionPadSubcomponent;
import app.di.activity.AccLevelSelectionPhoneSubcomponent;
import app.di.activity.AccLevelTestLandingPadSubcomponent;
import app.di.activity.AccLevelTestLandingPhoneSubcomponent;
import app.di.activity.AccUnitTestSubcomponent;
import app.di.activity.AcxLessonListPadSubcomponent;
import app.di.activity.AcxLessonListPhoneSubcomponent;
import app.di.activity.AcxLevelSelectionPadSubcomponent;
import app.di.activity.AcxLevelSelectionPhoneSubcomponent;
import app.di.activity.AcxSingPlaySubcomponent;
import app.di.activity.AcxSingPlaybackSubcomponent;
import app.di.activity.AcxSingResultSubcomponent;
import app.di.activity.AcxSingSubcomponent;
import app.di.activity.ComposeMediaSubcomponent;
import app.di.activity.DiplomaTakePhotoPadSubcomponent;
import app.di.activity.DiplomaTakePhotoPhoneSubcomponent;
import app.di.activity.EditUserInfoPadSubcomponent;
import app.di.activity.KeyPointCardSubcomponent;
import app.di.activity.KeyPointListSubcomponent;
import app.di.activity.LessonDetailPadSubcomponent;
import app.di.activity.LessonDetailPhoneSubcomponent;
import app.di.activity.LessonShopSubcomponent;
import app.di.activity.LiveRoomRelaySubcomponent;
import app.di.activity.LiveRoomTransitionSubcomponent;
import app.di.activity.LoginCompleteSubcomponent;
import app.di.activity.LoginSubcomponent;
import app.di.activity.MyInfoPhoneSubcomponent;
import app.di.activity.NewAccLessonListPadSubcomponent;
import app.di.activity.NewAccLessonListPhoneSubcomponent;
import app.di.activity.NewChangeDnsSubcomponent;
import app.di.activity.NewComplainPhoneSubcomponent;
import app.di.activity.NewMessagePhoneSubcomponent;
import app.di.activity.NgkTimeChangePadSubcomponent;
import app.di.activity.NgkTimeChangePhoneSubcomponent;
import app.di.activity.PhoneCheckPadSubcomponent;
import app.di.activity.PhoneCheckPhoneSubcomponent;
import app.di.activity.SacLessonListFragmentSubcomponent;
import app.di.activity.SacLessonListSubcomponent;
import app.di.activity.SacSectionSubcomponent;
import app.di.activity.ServiceModule;
import app.di.activity.ServiceModuleProvideFactory;
import app.di.activity.SettingPadSubcomponent;
import app.di.activity.SingingFragmentSubcomponent;
import app.di.activity.SingingPlaySubcomponent;
import app.di.activity.SingingPracticeSubcomponent;
import app.di.activity.SingingResourceSubcomponent;
import app.di.activity.SingingResultSubcomponent;
import app.di.activity.SingingTabletSubcomponent;
import app.di.activity.StartSubcomponent;
import app.di.activity.TabletMainSubcomponent;
import app.di.activity.TeacherCallSubcomponent;
import app.di.activity.UserCenterPadFragmentSubcomponent;
import app.di.activity.UserCenterPadSubcomponent;
import app.inject.viewmodel.ViewModelFactory;
import app.inject.viewmodel.ViewModelFactoryFactory;
import app.levels.usecase.LoadAccLevelCase;
import app.levels.viewmodel.AccLevelViewModel;
import app.net.StudentApi;
import app.viewmodel.ClockInViewModel;
import app.viewmodel.CounselorViewModel;
import app.viewmodel.IdStatusChecker;
import com.calmevex.stu.base.BaseDaggerActivityMembersInjector;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.base.LawApplicationMembersInjector;
import com.calmevex.stu.ui.acclevelselection.pad.AccLevelSelectionActivityPad;
import com.calmevex.stu.ui.acclevelselection.pad.AccLevelSelectionPadMembersInjector;
import com.calmevex.stu.ui.acclevelselection.phone.AccLevelSelectionActivityPhone;
import com.calmevex.stu.ui.acclevelselection.phone.AccLevelSelectionPhoneMembersInjector;
import com.calmevex.stu.ui.acxlevelselection.pad.ACXLevelSelectionActivityPad;
import com.calmevex.stu.ui.acxlevelselection.pad.ACXLevelSelectionPadMembersInjector;
import com.calmevex.stu.ui.acxlevelselection.phone.ACXLevelSelectionActivityPhone;
import com.calmevex.stu.ui.acxlevelselection.phone.ACXLevelSelectionPhoneMembersInjector;
import com.calmevex.stu.ui.complain.NewComplainActivityPhone;
import com.calmevex.stu.ui.diploma.factory.HeadPictureViewModel;
import com.calmevex.stu.ui.diploma.factory.HeadPictureViewModelFactory;
import com.calmevex.stu.ui.diploma.pad.DiplomaTakePhotoActivityPad;
import com.calmevex.stu.ui.diploma.pad.DiplomaTakePhotoPadMembersInjector;
import com.calmevex.stu.ui.diploma.phone.DiplomaTakePhotoActivityPhone;
import com.calmevex.stu.ui.diploma.phone.DiplomaTakePhotoPhoneMembersInjector;
import com.calmevex.stu.ui.keypoint.KeyPointListActivity;
import com.calmevex.stu.ui.keypoint.KeyPointListMembersInjector;
import com.calmevex.stu.ui.keypoint.presenter.LoadKnowledgeNodeUseCaseFactory;
import com.calmevex.stu.ui.keypoint.service.KeyPointViewModel;
import com.calmevex.stu.ui.keypoint.service.KeyPointViewModelFactory;
import com.calmevex.stu.ui.keypointcard.KeyPointCardActivity;
import com.calmevex.stu.ui.keypointcard.KeyPointCardMembersInjector;
import com.calmevex.stu.ui.keypointcard.model.KeyPointCardViewModel;
import com.calmevex.stu.ui.keypointcard.model.KeyPointCardViewModelFactory;
import com.calmevex.stu.ui.keypointcard.presenter.FinishKeyPointCardUseCaseFactory;
import com.calmevex.stu.ui.lesson.acc.ACCUnitTestActivity;
import com.calmevex.stu.ui.lesson.acc.ACCUnitTestMembersInjector;
import com.calmevex.stu.ui.lesson.acc.base.BaseNewAccLessonListMembersInjector;
import com.calmevex.stu.ui.lesson.acc.detail.AccComponentFactory;
import com.calmevex.stu.ui.lesson.acc.detail.AccCourseDetailViewModel;
import com.calmevex.stu.ui.lesson.acc.detail.AccCourseFactory;
import com.calmevex.stu.ui.lesson.acc.detail.AccLevelTestViewModel;
import com.calmevex.stu.ui.lesson.acc.detail.AccPresenterFactory;
import com.calmevex.stu.ui.lesson.acc.detail.AccRepositoryFactory;
import com.calmevex.stu.ui.lesson.acc.detail.AccUnitTestViewModel;
import com.calmevex.stu.ui.lesson.acc.detail.TeacherCallViewModel;
import com.calmevex.stu.ui.lesson.acc.factory.AccLessonListViewModelFactory;
import com.calmevex.stu.ui.lesson.acc.factory.AccLessonPresenterFactory;
import com.calmevex.stu.ui.lesson.acc.factory.CertificateUpdateViewModelFactory;
import com.calmevex.stu.ui.lesson.acc.factory.CompleteCertificateRequestFactory;
import com.calmevex.stu.ui.lesson.acc.factory.CompleteTeacherCallRequestFactory;
import com.calmevex.stu.ui.lesson.acc.factory.CourseSectionStatusRequestFactory;
import com.calmevex.stu.ui.lesson.acc.factory.LessonLevelTestRequestFactory;
import com.calmevex.stu.ui.lesson.acc.factory.LessonUnitTestRequestFactory;
import com.calmevex.stu.ui.lesson.acc.factory.UnitSizeInfoRequestFactory;
import com.calmevex.stu.ui.lesson.acc.factory.UpdateAccLevelRequestFactory;
import com.calmevex.stu.ui.lesson.acc.factory.UpdateLevelTestPopupStatusUseCaseFactory;
import com.calmevex.stu.ui.lesson.acc.pad.ACCLevelTestLandingPageActivityPad;
import com.calmevex.stu.ui.lesson.acc.pad.NewAccLessonListPadActivity;
import com.calmevex.stu.ui.lesson.acc.pad.PadLandingPageInjector;
import com.calmevex.stu.ui.lesson.acc.phone.ACCLevelTestLandingPageActivityPhone;
import com.calmevex.stu.ui.lesson.acc.phone.NewAccLessonListPhoneActivity;
import com.calmevex.stu.ui.lesson.acc.phone.PhoneLandingPageInjector;
import com.calmevex.stu.ui.lesson.acc.phone.TeacherCallActivity;
import com.calmevex.stu.ui.lesson.acc.phone.TeacherCallActivityInjector;
import com.calmevex.stu.ui.lesson.acx.pad.ACXLessonListPadActivity;
import com.calmevex.stu.ui.lesson.acx.phone.ACXLessonListPhoneActivity;
import com.calmevex.stu.ui.lesson.acx.unitdetail.AcxGatewayFactory;
import com.calmevex.stu.ui.lesson.acx.unitdetail.AcxHelperFactory;
import com.calmevex.stu.ui.lesson.acx.unitdetail.AcxManagerFactory;
import com.calmevex.stu.ui.lesson.acx.unitdetail.AcxStoreFactory;
import com.calmevex.stu.ui.lesson.acx.unitdetail.StudentLessonLoader;
import com.calmevex.stu.ui.lesson.detail.load.DetailGatewayFactory;
import com.calmevex.stu.ui.lesson.detail.load.DetailHelperFactory;
import com.calmevex.stu.ui.lesson.detail.load.DetailManagerFactory;
import com.calmevex.stu.ui.lesson.detail.load.DetailStoreFactory;
import com.calmevex.stu.ui.lesson.detail.presenter.LessonDetailRequest;
import com.calmevex.stu.ui.lesson.detail.load.ScheduleRequester;
import com.calmevex.stu.ui.lesson.detail.pad.LessonDetailActivityPad;
import com.calmevex.stu.ui.lesson.detail.pad.LessonDetailActivityPadMembersInjector;
import com.calmevex.stu.ui.lesson.detail.pad.factory.LessonSectionViewModel;
import com.calmevex.stu.ui.lesson.detail.pad.factory.PadPresenterFactory;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhoneMembersInjector;
import com.calmevex.stu.ui.lesson.detail.phone.factory.LessonDetailViewModel;
import com.calmevex.stu.ui.lesson.detail.phone.factory.PhonePresenterFactory;
import com.calmevex.stu.ui.lesson.detail.presenter.DetailPresenterFactory;
import com.calmevex.stu.ui.lesson.lessonitem.AcxLessonViewModel;
import com.calmevex.stu.ui.lesson.lessonitem.AcxPresenterFactory;
import com.calmevex.stu.ui.lesson.lessonitem.BaseAcxActivityInjector;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.ACXSingActivity;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.AcxSingingPresenterFactory;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.SingingLessonViewModel;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback.ACXSingPlaybackFragment;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback.AcxSingPlayFragment;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback.AcxSingingBaseInjector;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback.AcxSingingControllerInjector;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback.AcxSingingDelegateInjector;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback.AcxSingingPlayerInjector;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback.AcxSingingViewInjector;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback.ComposeMediaFragment;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback.ResultFragment;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback.SingingResourceFragment;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.request.AcxSingingModelFactory;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.request.AcxSingingScorerFactory;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.request.AcxSingingSessionFactory;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.request.AcxSingingTimerFactory;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.request.AcxSingingVoiceFactory;
import com.calmevex.stu.ui.lesson.lessonsections.singing.SingingPresenterFactory;
import com.calmevex.stu.ui.lesson.lessonsections.singing.SingingTabletActivity;
import com.calmevex.stu.ui.lesson.lessonsections.singing.SingingViewModel;
import com.calmevex.stu.ui.lesson.lessonsections.singing.compose.SingingControllerInjector;
import com.calmevex.stu.ui.lesson.lessonsections.singing.compose.SingingDelegateInjector;
import com.calmevex.stu.ui.lesson.lessonsections.singing.compose.SingingPlayFragment;
import com.calmevex.stu.ui.lesson.lessonsections.singing.compose.SingingPlayerInjector;
import com.calmevex.stu.ui.lesson.lessonsections.singing.compose.SingingPracticeFragment;
import com.calmevex.stu.ui.lesson.lessonsections.singing.compose.SingingResultFragment;
import com.calmevex.stu.ui.lesson.lessonsections.singing.compose.SingingBaseInjector;
import com.calmevex.stu.ui.lesson.lessonsections.singing.compose.SingingComposeFragment;
import com.calmevex.stu.ui.lesson.lessonsections.singing.compose.SingingPlayFragment2;
import com.calmevex.stu.ui.lesson.lessonsections.singing.compose.SingingViewInjector;
import com.calmevex.stu.ui.lesson.lessonsections.singing.request.SingingModelFactory;
import com.calmevex.stu.ui.lesson.lessonsections.singing.request.SingingScorerFactory;
import com.calmevex.stu.ui.lesson.lessonsections.singing.request.SingingSessionFactory;
import com.calmevex.stu.ui.lesson.lessonsections.singing.request.SingingTimerFactory;
import com.calmevex.stu.ui.lesson.lessonsections.singing.request.SingingVoiceFactory;
import com.calmevex.stu.ui.lesson.lessonshop.LessonShopActivity;
import com.calmevex.stu.ui.lesson.lessonshop.LessonShopActivity_MembersInjector;
import com.calmevex.stu.ui.lesson.lessonshop.usecase.ApiFactory;
import com.calmevex.stu.ui.lesson.lessonshop.viewmodel.LessonShopViewModel;
import com.calmevex.stu.ui.lesson.ngk.timechange.pad.NGKTimeChangeActivityPad;
import com.calmevex.stu.ui.lesson.ngk.timechange.pad.NGKTimeChangeActivityPadInjector;
import com.calmevex.stu.ui.lesson.ngk.timechange.phone.NGKTimeChangeActivityPhone;
import com.calmevex.stu.ui.lesson.ngk.timechange.phone.NGKTimeChangeActivityPhoneInjector;
import com.calmevex.stu.ui.lesson.ngk.timechange.repository.ExerciseDataSourceFactory;
import com.calmevex.stu.ui.lesson.ngk.timechange.viewmodel.ExerciseRepositoryFactory;
import com.calmevex.stu.ui.lesson.ngk.timechange.viewmodel.TimeChangeViewModel;
import com.calmevex.stu.ui.lesson.sac.SACLessonListActivity;
import com.calmevex.stu.ui.lesson.sac.adapter.ResultMembersInjector;
import com.calmevex.stu.ui.lesson.sac.adapter2.ProgressMembersInjector;
import com.calmevex.stu.ui.lesson.sac.factory.SacLessonViewModel;
import com.calmevex.stu.ui.live.LiveRoomRelayPageActivity;
import com.calmevex.stu.ui.live.LiveRoomRelayPageActivityMembersInjector;
import com.calmevex.stu.ui.live.LiveRoomTransitionPageActivity;
import com.calmevex.stu.ui.live.LiveRoomTransitionPageActivityMembersInjector;
import com.calmevex.stu.ui.live.factory.LiveRoomFactory;
import com.calmevex.stu.ui.live.factory.LiveRoomProvider;
import com.calmevex.stu.ui.live.factory.LiveSessionFactory;
import com.calmevex.stu.ui.live.factory.LiveSessionProvider;
import com.calmevex.stu.ui.login.NewLoginActivity;
import com.calmevex.stu.ui.login.NewLoginActivityMembersInjector;
import com.calmevex.stu.ui.login.NewLoginCompleteActivity;
import com.calmevex.stu.ui.login.NewLoginCompleteActivityMembersInjector;
import com.calmevex.stu.ui.login.NewStartActivity;
import com.calmevex.stu.ui.login.NewStartActivityMembersInjector;
import com.calmevex.stu.ui.login.request.CodeLoginPresenterFactory;
import com.calmevex.stu.ui.login.request.IssueTouchViewModel;
import com.calmevex.stu.ui.login.request.LoginModelFactory;
import com.calmevex.stu.ui.login.request.LoginNavigatorFactory;
import com.calmevex.stu.ui.login.request.LoginPresenterFactory;
import com.calmevex.stu.ui.login.request.LoginRepositoryFactory;
import com.calmevex.stu.ui.login.request.LoginViewFactory;
import com.calmevex.stu.ui.login.request.PhoneLoginPresenterFactory;
import com.calmevex.stu.ui.login.viewmodel.LoginModelProviderFactory;
import com.calmevex.stu.ui.login.viewmodel.LoginPresenterProviderFactory;
import com.calmevex.stu.ui.login.viewmodel.LoginProviderFactory;
import com.calmevex.stu.ui.login.viewmodel.LoginViewModel;
import com.calmevex.stu.ui.login.viewmodel.PersonInfoViewModel;
import com.calmevex.stu.ui.login.viewmodel.ProfileViewModel;
import com.calmevex.stu.ui.main.tablet.FloatAdViewModel;
import com.calmevex.stu.ui.main.tablet.TabletMainActivity;
import com.calmevex.stu.ui.main.tablet.TabletMainActivityInjector;
import com.calmevex.stu.ui.main.tablet.TabletMainPresenterFactory;
import com.calmevex.stu.ui.message.NewMessageActivityPhone;
import com.calmevex.stu.ui.message.usecase.LoadMessageUseCase;
import com.calmevex.stu.ui.message.viewmodel.MessageListViewModel;
import com.calmevex.stu.ui.phonecheck.NewPhoneCheckActivityPad;
import com.calmevex.stu.ui.phonecheck.NewPhoneCheckActivityPhone;
import com.calmevex.stu.ui.phonecheck.factory.PhoneCheckProvider;
import com.calmevex.stu.ui.phonecheck.factory.PhoneCheckViewModel;
import com.calmevex.stu.ui.set.ChangeDnsActivityInjector;
import com.calmevex.stu.ui.set.MyInfoPhoneActivityInjector;
import com.calmevex.stu.ui.set.NewChangeDnsActivity;
import com.calmevex.stu.ui.set.NewMyInfoPhoneActivity;
import com.calmevex.stu.ui.set.pad.UserCenterPadActivity;
import com.calmevex.stu.ui.set.pad.fragment.EditUserInfoPadFragment;
import com.calmevex.stu.ui.set.pad.fragment.SettingPadFragment;
import com.calmevex.stu.ui.set.pad.fragment.UserCenterPadFragment;
import com.calmevex.stu.ui.set.personinfo.LineConfigStateViewModel;
import com.calmevex.stu.ui.set.personinfo.LineConfigViewModel;
import com.calmevex.stu.ui.set.usecase.LoadAllLineConfigUseCase;
import com.calmevex.stu.ui.set.usecase.UpdateStuInfoUseCase;
import com.calmevex.stu.ui.complain.complaint.FileUploadViewModel;
import app.viewmodel.StudentInfoViewModel;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.inject.Provider;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.InstanceFactory;

/**
 * The application's component, written the way Dagger writes one: the StudentApi of
 * ServiceModule, the view models behind one ViewModelFactory, and a DispatchingAndroidInjector
 * that hands each activity and fragment of app/di/activity to its subcomponent.
 */
public final class AppComponentImpl implements AppComponent {

    /**
     * Read at call time by the lambdas in initViewModels, which the constructor runs right after
     * assigning it; it is the same object the app provider yields.
     */
    private final Application application;
    /**
     * One entry per registered view-model class. put replaces an entry with the same key, so
     * registering a class twice keeps only the later provider; the two PersonInfoViewModel
     * classes, from the login and settings packages, are different keys.
     */
    private final Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModels = new LinkedHashMap<>();
    /**
     * One entry per activity or fragment class, filled by bind. The dispatcher looks up the exact
     * runtime class of what it injects, so SingingPlayFragment and SingingPlayFragment2 each need
     * their own entry, and an instance of an unbound class makes inject throw
     * IllegalArgumentException.
     */
    private final Map<Class<?>, Provider<AndroidInjector.Factory<?>>> injectorFactories = new LinkedHashMap<>();
    /**
     * Built once; every injector below passes this same instance, so all screens share one factory
     * and one view-model map.
     */
    private final ViewModelFactory viewModelFactory;
    /**
     * One dispatcher serves both roles; activityInjector and fragmentInjector return it under two
     * static types.
     */
    private final DispatchingAndroidInjector<Object> androidInjector;

    private AppComponentImpl(Application application) {
        this.application = application;
        // The module's StudentApi provider and the application, wrapped by InstanceFactory, feed
        // every registration. InstanceFactory.create rejects null, so building without an
        // application fails here with a NullPointerException.
        initViewModels(ServiceModuleProvideFactory.create(new ServiceModule()), InstanceFactory.create(application));
        // The map is complete before it is handed over, so the factory sees every registration
        // whether it copies the map or keeps a reference to it.
        this.viewModelFactory = ViewModelFactoryFactory.create(application, viewModels);
        // The injector map is likewise filled before the dispatcher is made from it.
        initInjectors();
        // The empty second map is for bindings keyed by class name; every binding here uses a
        // Class key.
        this.androidInjector = DispatchingAndroidInjector_Factory.newInstance(injectorFactories, Collections.emptyMap());
    }

    public static AppComponent.Builder builder() {
        // The constructor is private, so this is the only way to obtain a component; the Builder's
        // build calls the constructor with whatever application was set.
        return new Builder();
    }

    @Override
    public void inject(LawApplication app) {
        // The application receives the single dispatcher; activityInjector returns it as a raw
        // type so that it fits the injector's parameter without a cast here.
        LawApplicationMembersInjector.injectActivityInjector(app, activityInjector());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private DispatchingAndroidInjector activityInjector() {
        return androidInjector;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private DispatchingAndroidInjector<Fragment> fragmentInjector() {
        // The raw cast only changes the static type: the map behind the dispatcher holds fragment
        // classes next to activity classes, so one object serves both.
        return (DispatchingAndroidInjector) androidInjector;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T extends ViewModel> void viewModel(Class<T> type, Provider<? extends T> provider) {
        // The raw cast stores a provider of a subtype as Provider<ViewModel>. The bound on T makes
        // the compiler check that each key, LiveRoomProvider and LiveSessionProvider included,
        // extends ViewModel and that its provider yields that class.
        viewModels.put(type, (Provider) provider);
    }

    private <T> void bind(Class<T> type, Provider<? extends AndroidInjector.Factory<T>> builder) {
        // builder::get defers to the supplier on each lookup, so every injection starts from a new
        // anonymous Builder. The dispatcher calls create on it, which for an
        // AndroidInjector.Builder runs seedInstance and then build, and then calls inject on the
        // result with the same instance.
        injectorFactories.put(type, builder::get);
    }

    /**
     * Only providers are created here; the lambdas below run when their provider's get is called,
     * not while the constructor runs.
     */
    private void initViewModels(Provider<StudentApi> api, Provider<Application> app) {
        // A single provider object, given to both the ProfileViewModel and the login
        // PersonInfoViewModel registrations.
        Provider<IssueTouchViewModel> issueTouch = LoginRepositoryFactory.create(api);
        // The getInstance providers in these login registrations take nothing from this component;
        // only issueTouch carries the api.
        viewModel(ProfileViewModel.class, LoginModelProviderFactory.create(
                PhoneLoginPresenterFactory.getInstance(), LoginPresenterFactory.getInstance(), issueTouch));
        viewModel(LoginViewModel.class, LoginProviderFactory.create(
                LoginNavigatorFactory.getInstance(), CodeLoginPresenterFactory.getInstance()));
        viewModel(PersonInfoViewModel.class, LoginPresenterProviderFactory.create(
                LoginViewFactory.getInstance(), LoginModelFactory.getInstance(), issueTouch));
        viewModel(HeadPictureViewModel.class, HeadPictureViewModelFactory.create(LoginViewFactory.getInstance()));
        viewModel(PhoneCheckViewModel.class, PhoneCheckProvider.getInstance());
        // KeyPointViewModel and KeyPointCardViewModel each get their own provider from
        // LoadKnowledgeNodeUseCaseFactory, so nothing passes between them through it.
        viewModel(KeyPointViewModel.class, KeyPointViewModelFactory.create(app, LoadKnowledgeNodeUseCaseFactory.create(api)));
        // The last argument builds a new CourseDetailViewModel, with its own LiveData, each time
        // the card view model's provider asks for one.
        viewModel(KeyPointCardViewModel.class, KeyPointCardViewModelFactory.create(app,
                LoadKnowledgeNodeUseCaseFactory.create(api), FinishKeyPointCardUseCaseFactory.create(api),
                () -> new CourseDetailViewModel(api.get())));
        // Each MessageListViewModel gets a new LoadMessageUseCase, built from the api when the
        // view model itself is built.
        viewModel(MessageListViewModel.class, () -> new MessageListViewModel(new LoadMessageUseCase(api.get())));
        // A new LoadAccLevelCase and a new LessonRepository per view model; the repository's load
        // posts Loading, then the course info or an Error.
        viewModel(AccLevelViewModel.class, () -> new AccLevelViewModel(application,
                new LoadAccLevelCase(api.get()), new LessonRepository(api.get())));
        // Each LevelSelectViewModel gets its own LoadAcxLevelUseCase, so two level screens never
        // see each other's results through that use case's LiveData.
        viewModel(LevelSelectViewModel.class, () -> new LevelSelectViewModel(application,
                new LoadAcxLevelUseCase(api.get())));
        // Besides the app provider, this create call takes ten lambdas, each building a new data
        // holder on every get, and one provider from the floatad PresenterFactory. Calling get
        // twice on the BannerViewModel lambda, for example, yields two holders with separate
        // LiveData, so a banner posted to one is not seen through the other.
        viewModel(FloatAdViewModel.class, TabletMainPresenterFactory.create(app,
                () -> new BannerViewModel(api.get()), () -> new UnreadCountViewModel(api.get()),
                () -> new HasNewAchieveViewModel(api.get()), () -> new PushTipsViewModel(api.get()),
                () -> new FindBubbleViewModel(api.get()), () -> new ActivityListViewModel(api.get()),
                () -> new TokenLoginViewModel(api.get()),
                com.calmevex.stu.ui.main.tablet.floatad.PresenterFactory.create(api),
                () -> new CounselorViewModel(api.get()), () -> new ClockInViewModel(api.get()),
                () -> new IdStatusChecker(api.get())));
        // Two classes named as providers are registered as view models here; the factories that
        // supply them take nothing from this component.
        viewModel(LiveRoomProvider.class, LiveRoomFactory.getInstance());
        viewModel(LiveSessionProvider.class, LiveSessionFactory.getInstance());
        // detailRequest and scheduleRequester are each made once and given to both lesson-detail
        // view models, phone and pad, which differ here only in their presenter factory.
        Provider<LessonDetailRequest> detailRequest = DetailPresenterFactory.create(
                DetailHelperFactory.create(api), DetailManagerFactory.create(api), DetailGatewayFactory.create(api));
        Provider<ScheduleRequester> scheduleRequester = DetailStoreFactory.create(api);
        viewModel(LessonDetailViewModel.class, PhonePresenterFactory.create(scheduleRequester, detailRequest, app));
        viewModel(LessonSectionViewModel.class, PadPresenterFactory.create(scheduleRequester, detailRequest, app));
        // Three classes named PresenterFactory are used in this method, from lessonshop, floatad
        // and sac, each under its full name.
        viewModel(LessonShopViewModel.class,
                com.calmevex.stu.ui.lesson.lessonshop.viewmodel.PresenterFactory.create(ApiFactory.create(api)));
        // One provider shared by AccCourseDetailViewModel, AcxLessonViewModel and
        // SacLessonViewModel.
        Provider<StudentLessonLoader> studentLessonLoader = AcxHelperFactory.create(api);
        // create takes the application and eleven providers by position; two of them are lambdas
        // that build ShowActivityViewModel and LessonListViewModel afresh on each get.
        viewModel(AccCourseDetailViewModel.class, AccComponentFactory.create(app, studentLessonLoader,
                UpdateAccLevelRequestFactory.create(api), UnitSizeInfoRequestFactory.create(api),
                AccLessonListViewModelFactory.create(api), AccLessonPresenterFactory.create(api),
                CompleteCertificateRequestFactory.create(api), LessonUnitTestRequestFactory.create(api),
                () -> new ShowActivityViewModel(api.get()), CertificateUpdateViewModelFactory.create(api),
                () -> new LessonListViewModel(api.get()), CourseSectionStatusRequestFactory.create(api)));
        // Both request providers are built from the api alone.
        viewModel(AccLevelTestViewModel.class, AccPresenterFactory.create(
                LessonLevelTestRequestFactory.create(api), UpdateLevelTestPopupStatusUseCaseFactory.create(api)));
        // Each creation wraps a new UnitTestViewModel, which expects its map to carry "sectionId"
        // as a String.
        viewModel(AccUnitTestViewModel.class, AccCourseFactory.create(() -> new UnitTestViewModel(api.get())));
        viewModel(TeacherCallViewModel.class, AccRepositoryFactory.create(CompleteTeacherCallRequestFactory.create(api)));
        // Its LoadAcxLevelUseCase lambda is separate from the one behind LevelSelectViewModel, so
        // the two screens keep separate level results.
        viewModel(AcxLessonViewModel.class, AcxPresenterFactory.create(AcxStoreFactory.create(api),
                AcxGatewayFactory.create(api), AcxManagerFactory.create(api), studentLessonLoader,
                () -> new LoadAcxLevelUseCase(api.get())));
        // SingingViewModel and SingingLessonViewModel are built alike from two parallel sets of
        // five factories, from singing.request and acxsing.request, all fed the same api provider.
        viewModel(SingingViewModel.class, SingingPresenterFactory.create(SingingVoiceFactory.create(api),
                SingingScorerFactory.create(api), SingingSessionFactory.create(api),
                SingingTimerFactory.create(api), SingingModelFactory.create(api)));
        viewModel(SingingLessonViewModel.class, AcxSingingPresenterFactory.create(AcxSingingVoiceFactory.create(api),
                AcxSingingScorerFactory.create(api), AcxSingingSessionFactory.create(api),
                AcxSingingTimerFactory.create(api), AcxSingingModelFactory.create(api)));
        // The time-change view model gets the application provider and an exercise data source
        // built on the api.
        viewModel(TimeChangeViewModel.class, ExerciseRepositoryFactory.create(app, ExerciseDataSourceFactory.create(api)));
        // The LessonRepository lambda gives each creation its own repository, so its Loading and
        // results reach only that view model.
        viewModel(SacLessonViewModel.class, com.calmevex.stu.ui.lesson.sac.factory.PresenterFactory.create(
                () -> new UnitLessonViewModel(api.get()), () -> new UnitSizeViewModel(api.get()),
                () -> new LessonRepository(api.get()), studentLessonLoader));
        // LineConfigStateViewModel and LineConfigViewModel each build their own
        // LoadAllLineConfigUseCase from the api.
        viewModel(LineConfigStateViewModel.class, () -> new LineConfigStateViewModel(new LoadAllLineConfigUseCase(api.get())));
        viewModel(LineConfigViewModel.class, () -> new LineConfigViewModel(new LoadAllLineConfigUseCase(api.get())));
        // The settings PersonInfoViewModel, a different class from the login one above, takes the
        // application field and three new objects, of which only StudentInfoViewModel is given the
        // api.
        viewModel(com.calmevex.stu.ui.set.personinfo.PersonInfoViewModel.class, () -> new com.calmevex.stu.ui.set.personinfo.PersonInfoViewModel(
                application, new StudentInfoViewModel(api.get()), new UpdateStuInfoUseCase(), new FileUploadViewModel()));
    }

    /**
     * Registers one injector per activity or fragment class; activities also receive the fragment
     * injector, fragments do not. seedInstance keeps nothing in each Builder, since the injector
     * that build returns is handed the same instance again as the argument of inject.
     */
    private void initInjectors() {
        // Every entry below follows this flow: when an AccLevelSelectionActivityPad is injected,
        // the dispatcher finds this entry by its class, gets a new Builder, calls seedInstance and
        // build, then runs the returned lambda with the activity.
        bind(AccLevelSelectionActivityPad.class, () -> new AccLevelSelectionPadSubcomponent.Builder() {
            @Override public void seedInstance(AccLevelSelectionActivityPad instance) { }
            @Override public AccLevelSelectionPadSubcomponent build() {
                return instance -> {
                    // The field is read when the lambda runs, after the constructor has assigned
                    // it.
                    AccLevelSelectionPadMembersInjector.injectViewModelFactory(instance, viewModelFactory);
                    // Hands this activity the dispatcher itself, the same object whose map holds
                    // the fragment bindings below.
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // The phone activity mirrors the pad one, through its own members injector class.
        bind(AccLevelSelectionActivityPhone.class, () -> new AccLevelSelectionPhoneSubcomponent.Builder() {
            @Override public void seedInstance(AccLevelSelectionActivityPhone instance) { }
            @Override public AccLevelSelectionPhoneSubcomponent build() {
                return instance -> {
                    AccLevelSelectionPhoneMembersInjector.injectViewModelFactory(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // The ACC level-test landing pages receive the factory through injectMembers of a pad and
        // a phone injector class.
        bind(ACCLevelTestLandingPageActivityPad.class, () -> new AccLevelTestLandingPadSubcomponent.Builder() {
            @Override public void seedInstance(ACCLevelTestLandingPageActivityPad instance) { }
            @Override public AccLevelTestLandingPadSubcomponent build() {
                return instance -> {
                    PadLandingPageInjector.injectMembers(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        bind(ACCLevelTestLandingPageActivityPhone.class, () -> new AccLevelTestLandingPhoneSubcomponent.Builder() {
            @Override public void seedInstance(ACCLevelTestLandingPageActivityPhone instance) { }
            @Override public AccLevelTestLandingPhoneSubcomponent build() {
                return instance -> {
                    PhoneLandingPageInjector.injectMembers(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // The unit-test activity gets the factory through injectHelper of
        // ACCUnitTestMembersInjector, plus the fragment injector.
        bind(ACCUnitTestActivity.class, () -> new AccUnitTestSubcomponent.Builder() {
            @Override public void seedInstance(ACCUnitTestActivity instance) { }
            @Override public AccUnitTestSubcomponent build() {
                return instance -> {
                    ACCUnitTestMembersInjector.injectHelper(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // Pad and phone ACX lesson lists both go through BaseAcxActivityInjector.injectMembers;
        // only the key class and subcomponent type differ.
        bind(ACXLessonListPadActivity.class, () -> new AcxLessonListPadSubcomponent.Builder() {
            @Override public void seedInstance(ACXLessonListPadActivity instance) { }
            @Override public AcxLessonListPadSubcomponent build() {
                return instance -> {
                    BaseAcxActivityInjector.injectMembers(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        bind(ACXLessonListPhoneActivity.class, () -> new AcxLessonListPhoneSubcomponent.Builder() {
            @Override public void seedInstance(ACXLessonListPhoneActivity instance) { }
            @Override public AcxLessonListPhoneSubcomponent build() {
                return instance -> {
                    BaseAcxActivityInjector.injectMembers(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // The pad and phone ACX level selections each pass the factory through their own
        // injectViewModelFactory.
        bind(ACXLevelSelectionActivityPad.class, () -> new AcxLevelSelectionPadSubcomponent.Builder() {
            @Override public void seedInstance(ACXLevelSelectionActivityPad instance) { }
            @Override public AcxLevelSelectionPadSubcomponent build() {
                return instance -> {
                    ACXLevelSelectionPadMembersInjector.injectViewModelFactory(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        bind(ACXLevelSelectionActivityPhone.class, () -> new AcxLevelSelectionPhoneSubcomponent.Builder() {
            @Override public void seedInstance(ACXLevelSelectionActivityPhone instance) { }
            @Override public AcxLevelSelectionPhoneSubcomponent build() {
                return instance -> {
                    ACXLevelSelectionPhoneMembersInjector.injectViewModelFactory(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // AcxSingPlayFragment is a fragment, so it gets only the factory, here through
        // AcxSingingPlayerInjector.
        bind(AcxSingPlayFragment.class, () -> new AcxSingPlaySubcomponent.Builder() {
            @Override public void seedInstance(AcxSingPlayFragment instance) { }
            @Override public AcxSingPlaySubcomponent build() {
                return instance -> {
                    AcxSingingPlayerInjector.injectMembers(instance, viewModelFactory);
                };
            }
        });
        // ACXSingPlaybackFragment gets the factory through AcxSingingViewInjector.
        bind(ACXSingPlaybackFragment.class, () -> new AcxSingPlaybackSubcomponent.Builder() {
            @Override public void seedInstance(ACXSingPlaybackFragment instance) { }
            @Override public AcxSingPlaybackSubcomponent build() {
                return instance -> {
                    AcxSingingViewInjector.injectMembers(instance, viewModelFactory);
                };
            }
        });
        // This ResultFragment, from the acxsing playback package, is a different class from
        // SingingResultFragment further down and has its own entry.
        bind(ResultFragment.class, () -> new AcxSingResultSubcomponent.Builder() {
            @Override public void seedInstance(ResultFragment instance) { }
            @Override public AcxSingResultSubcomponent build() {
                return instance -> {
                    AcxSingingControllerInjector.injectMembers(instance, viewModelFactory);
                };
            }
        });
        // ACXSingActivity takes no view-model factory from this component, only the fragment
        // injector.
        bind(ACXSingActivity.class, () -> new AcxSingSubcomponent.Builder() {
            @Override public void seedInstance(ACXSingActivity instance) { }
            @Override public AcxSingSubcomponent build() {
                return instance -> {
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // ComposeMediaFragment gets the factory through AcxSingingBaseInjector.
        bind(ComposeMediaFragment.class, () -> new ComposeMediaSubcomponent.Builder() {
            @Override public void seedInstance(ComposeMediaFragment instance) { }
            @Override public ComposeMediaSubcomponent build() {
                return instance -> {
                    AcxSingingBaseInjector.injectMembers(instance, viewModelFactory);
                };
            }
        });
        // The diploma photo activities, pad and phone, each take the factory and the fragment
        // injector through their own injector classes.
        bind(DiplomaTakePhotoActivityPad.class, () -> new DiplomaTakePhotoPadSubcomponent.Builder() {
            @Override public void seedInstance(DiplomaTakePhotoActivityPad instance) { }
            @Override public DiplomaTakePhotoPadSubcomponent build() {
                return instance -> {
                    DiplomaTakePhotoPadMembersInjector.injectViewModelFactory(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        bind(DiplomaTakePhotoActivityPhone.class, () -> new DiplomaTakePhotoPhoneSubcomponent.Builder() {
            @Override public void seedInstance(DiplomaTakePhotoActivityPhone instance) { }
            @Override public DiplomaTakePhotoPhoneSubcomponent build() {
                return instance -> {
                    DiplomaTakePhotoPhoneMembersInjector.injectViewModelFactory(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // Assigned directly rather than through a members injector, which compiles only while
        // viewModelFactory on the fragment is visible from this package.
        bind(EditUserInfoPadFragment.class, () -> new EditUserInfoPadSubcomponent.Builder() {
            @Override public void seedInstance(EditUserInfoPadFragment instance) { }
            @Override public EditUserInfoPadSubcomponent build() {
                return instance -> {
                    instance.viewModelFactory = viewModelFactory;
                };
            }
        });
        // The key-point card and key-point list activities each take the factory through their own
        // injectViewModelFactory.
        bind(KeyPointCardActivity.class, () -> new KeyPointCardSubcomponent.Builder() {
            @Override public void seedInstance(KeyPointCardActivity instance) { }
            @Override public KeyPointCardSubcomponent build() {
                return instance -> {
                    KeyPointCardMembersInjector.injectViewModelFactory(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        bind(KeyPointListActivity.class, () -> new KeyPointListSubcomponent.Builder() {
            @Override public void seedInstance(KeyPointListActivity instance) { }
            @Override public KeyPointListSubcomponent build() {
                return instance -> {
                    KeyPointListMembersInjector.injectViewModelFactory(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // Both lesson-detail activities take the factory through injectController.
        bind(LessonDetailActivityPad.class, () -> new LessonDetailPadSubcomponent.Builder() {
            @Override public void seedInstance(LessonDetailActivityPad instance) { }
            @Override public LessonDetailPadSubcomponent build() {
                return instance -> {
                    LessonDetailActivityPadMembersInjector.injectController(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        bind(LessonDetailActivityPhone.class, () -> new LessonDetailPhoneSubcomponent.Builder() {
            @Override public void seedInstance(LessonDetailActivityPhone instance) { }
            @Override public LessonDetailPhoneSubcomponent build() {
                return instance -> {
                    LessonDetailActivityPhoneMembersInjector.injectController(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // LessonShopActivity takes the factory through injectPresenter.
        bind(LessonShopActivity.class, () -> new LessonShopSubcomponent.Builder() {
            @Override public void seedInstance(LessonShopActivity instance) { }
            @Override public LessonShopSubcomponent build() {
                return instance -> {
                    LessonShopActivity_MembersInjector.injectPresenter(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // The two live-room pages, relay and transition, each take the factory through their own
        // members injector.
        bind(LiveRoomRelayPageActivity.class, () -> new LiveRoomRelaySubcomponent.Builder() {
            @Override public void seedInstance(LiveRoomRelayPageActivity instance) { }
            @Override public LiveRoomRelaySubcomponent build() {
                return instance -> {
                    LiveRoomRelayPageActivityMembersInjector.injectViewModelFactory(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        bind(LiveRoomTransitionPageActivity.class, () -> new LiveRoomTransitionSubcomponent.Builder() {
            @Override public void seedInstance(LiveRoomTransitionPageActivity instance) { }
            @Override public LiveRoomTransitionSubcomponent build() {
                return instance -> {
                    LiveRoomTransitionPageActivityMembersInjector.injectViewModelFactory(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // The login-complete, login and start activities all pass the factory through
        // injectTimeProvider.
        bind(NewLoginCompleteActivity.class, () -> new LoginCompleteSubcomponent.Builder() {
            @Override public void seedInstance(NewLoginCompleteActivity instance) { }
            @Override public LoginCompleteSubcomponent build() {
                return instance -> {
                    NewLoginCompleteActivityMembersInjector.injectTimeProvider(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        bind(NewLoginActivity.class, () -> new LoginSubcomponent.Builder() {
            @Override public void seedInstance(NewLoginActivity instance) { }
            @Override public LoginSubcomponent build() {
                return instance -> {
                    NewLoginActivityMembersInjector.injectTimeProvider(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // The phone my-info activity takes the factory through MyInfoPhoneActivityInjector.
        bind(NewMyInfoPhoneActivity.class, () -> new MyInfoPhoneSubcomponent.Builder() {
            @Override public void seedInstance(NewMyInfoPhoneActivity instance) { }
            @Override public MyInfoPhoneSubcomponent build() {
                return instance -> {
                    MyInfoPhoneActivityInjector.injectViewModelFactory(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // Pad and phone new ACC lesson lists share
        // BaseNewAccLessonListMembersInjector.injectHelper.
        bind(NewAccLessonListPadActivity.class, () -> new NewAccLessonListPadSubcomponent.Builder() {
            @Override public void seedInstance(NewAccLessonListPadActivity instance) { }
            @Override public NewAccLessonListPadSubcomponent build() {
                return instance -> {
                    BaseNewAccLessonListMembersInjector.injectHelper(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        bind(NewAccLessonListPhoneActivity.class, () -> new NewAccLessonListPhoneSubcomponent.Builder() {
            @Override public void seedInstance(NewAccLessonListPhoneActivity instance) { }
            @Override public NewAccLessonListPhoneSubcomponent build() {
                return instance -> {
                    BaseNewAccLessonListMembersInjector.injectHelper(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // NewChangeDnsActivity takes the factory through ChangeDnsActivityInjector.
        bind(NewChangeDnsActivity.class, () -> new NewChangeDnsSubcomponent.Builder() {
            @Override public void seedInstance(NewChangeDnsActivity instance) { }
            @Override public NewChangeDnsSubcomponent build() {
                return instance -> {
                    ChangeDnsActivityInjector.injectViewModelFactory(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // NewComplainActivityPhone takes no view-model factory from this component, only the
        // fragment injector.
        bind(NewComplainActivityPhone.class, () -> new NewComplainPhoneSubcomponent.Builder() {
            @Override public void seedInstance(NewComplainActivityPhone instance) { }
            @Override public NewComplainPhoneSubcomponent build() {
                return instance -> {
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // Direct field assignment, as with the phone-check activities below; the field must stay
        // visible from this package.
        bind(NewMessageActivityPhone.class, () -> new NewMessagePhoneSubcomponent.Builder() {
            @Override public void seedInstance(NewMessageActivityPhone instance) { }
            @Override public NewMessagePhoneSubcomponent build() {
                return instance -> {
                    instance.viewModelFactory = viewModelFactory;
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // The NGK time-change activities, pad and phone, take the factory through injectPresenter
        // of their own injector classes.
        bind(NGKTimeChangeActivityPad.class, () -> new NgkTimeChangePadSubcomponent.Builder() {
            @Override public void seedInstance(NGKTimeChangeActivityPad instance) { }
            @Override public NgkTimeChangePadSubcomponent build() {
                return instance -> {
                    NGKTimeChangeActivityPadInjector.injectPresenter(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        bind(NGKTimeChangeActivityPhone.class, () -> new NgkTimeChangePhoneSubcomponent.Builder() {
            @Override public void seedInstance(NGKTimeChangeActivityPhone instance) { }
            @Override public NgkTimeChangePhoneSubcomponent build() {
                return instance -> {
                    NGKTimeChangeActivityPhoneInjector.injectPresenter(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // Both phone-check activities set the field directly, so the field must stay visible from
        // this package.
        bind(NewPhoneCheckActivityPad.class, () -> new PhoneCheckPadSubcomponent.Builder() {
            @Override public void seedInstance(NewPhoneCheckActivityPad instance) { }
            @Override public PhoneCheckPadSubcomponent build() {
                return instance -> {
                    instance.viewModelFactory = viewModelFactory;
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        bind(NewPhoneCheckActivityPhone.class, () -> new PhoneCheckPhoneSubcomponent.Builder() {
            @Override public void seedInstance(NewPhoneCheckActivityPhone instance) { }
            @Override public PhoneCheckPhoneSubcomponent build() {
                return instance -> {
                    instance.viewModelFactory = viewModelFactory;
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // Two classes named LessonListFragment, from sac.adapter and sac.adapter2, are separate
        // keys; this one goes through ResultMembersInjector.injectModel.
        bind(com.calmevex.stu.ui.lesson.sac.adapter.LessonListFragment.class, () -> new SacLessonListFragmentSubcomponent.Builder() {
            @Override public void seedInstance(com.calmevex.stu.ui.lesson.sac.adapter.LessonListFragment instance) { }
            @Override public SacLessonListFragmentSubcomponent build() {
                return instance -> {
                    ResultMembersInjector.injectModel(instance, viewModelFactory);
                };
            }
        });
        // SACLessonListActivity takes only the fragment injector.
        bind(SACLessonListActivity.class, () -> new SacLessonListSubcomponent.Builder() {
            @Override public void seedInstance(SACLessonListActivity instance) { }
            @Override public SacLessonListSubcomponent build() {
                return instance -> {
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // The sac.adapter2 LessonListFragment goes through ProgressMembersInjector.injectModel.
        bind(com.calmevex.stu.ui.lesson.sac.adapter2.LessonListFragment.class, () -> new SacSectionSubcomponent.Builder() {
            @Override public void seedInstance(com.calmevex.stu.ui.lesson.sac.adapter2.LessonListFragment instance) { }
            @Override public SacSectionSubcomponent build() {
                return instance -> {
                    ProgressMembersInjector.injectModel(instance, viewModelFactory);
                };
            }
        });
        // SettingPadFragment gets the field set directly and, being a fragment, no fragment
        // injector.
        bind(SettingPadFragment.class, () -> new SettingPadSubcomponent.Builder() {
            @Override public void seedInstance(SettingPadFragment instance) { }
            @Override public SettingPadSubcomponent build() {
                return instance -> {
                    instance.viewModelFactory = viewModelFactory;
                };
            }
        });
        // build returns an expression lambda here; the effect is the same as with the block-bodied
        // ones.
        bind(SingingComposeFragment.class, () -> new SingingFragmentSubcomponent.Builder() {
            @Override public void seedInstance(SingingComposeFragment instance) { }
            @Override public SingingFragmentSubcomponent build() {
                return instance -> SingingBaseInjector.injectMembers(instance, viewModelFactory);
            }
        });
        // No subcomponent Builder here: the supplier returns a plain AndroidInjector.Factory
        // lambda, whose create ignores the instance it is given and returns an injector that
        // receives the fragment again in inject.
        bind(SingingPlayFragment2.class, () -> instance -> fragment -> SingingViewInjector.injectMembers(fragment, viewModelFactory));
        // SingingPlayFragment gets the factory through SingingPlayerInjector.
        bind(SingingPlayFragment.class, () -> new SingingPlaySubcomponent.Builder() {
            @Override public void seedInstance(SingingPlayFragment instance) { }
            @Override public SingingPlaySubcomponent build() {
                return instance -> {
                    SingingPlayerInjector.injectMembers(instance, viewModelFactory);
                };
            }
        });
        // SingingPracticeFragment gets the factory through SingingDelegateInjector.
        bind(SingingPracticeFragment.class, () -> new SingingPracticeSubcomponent.Builder() {
            @Override public void seedInstance(SingingPracticeFragment instance) { }
            @Override public SingingPracticeSubcomponent build() {
                return instance -> {
                    SingingDelegateInjector.injectMembers(instance, viewModelFactory);
                };
            }
        });
        // SingingResourceFragment, from the acxsing playback package, goes through
        // AcxSingingDelegateInjector.
        bind(SingingResourceFragment.class, () -> new SingingResourceSubcomponent.Builder() {
            @Override public void seedInstance(SingingResourceFragment instance) { }
            @Override public SingingResourceSubcomponent build() {
                return instance -> {
                    AcxSingingDelegateInjector.injectMembers(instance, viewModelFactory);
                };
            }
        });
        // SingingResultFragment gets the factory through SingingControllerInjector.
        bind(SingingResultFragment.class, () -> new SingingResultSubcomponent.Builder() {
            @Override public void seedInstance(SingingResultFragment instance) { }
            @Override public SingingResultSubcomponent build() {
                return instance -> {
                    SingingControllerInjector.injectMembers(instance, viewModelFactory);
                };
            }
        });
        // SingingTabletActivity takes only the fragment injector.
        bind(SingingTabletActivity.class, () -> new SingingTabletSubcomponent.Builder() {
            @Override public void seedInstance(SingingTabletActivity instance) { }
            @Override public SingingTabletSubcomponent build() {
                return instance -> {
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        bind(NewStartActivity.class, () -> new StartSubcomponent.Builder() {
            @Override public void seedInstance(NewStartActivity instance) { }
            @Override public StartSubcomponent build() {
                return instance -> {
                    NewStartActivityMembersInjector.injectTimeProvider(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // TabletMainActivity takes the factory through TabletMainActivityInjector, plus the
        // fragment injector.
        bind(TabletMainActivity.class, () -> new TabletMainSubcomponent.Builder() {
            @Override public void seedInstance(TabletMainActivity instance) { }
            @Override public TabletMainSubcomponent build() {
                return instance -> {
                    TabletMainActivityInjector.injectViewModelFactory(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // TeacherCallActivity takes the factory through TeacherCallActivityInjector.injectMembers.
        bind(TeacherCallActivity.class, () -> new TeacherCallSubcomponent.Builder() {
            @Override public void seedInstance(TeacherCallActivity instance) { }
            @Override public TeacherCallSubcomponent build() {
                return instance -> {
                    TeacherCallActivityInjector.injectMembers(instance, viewModelFactory);
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // Bound even though its injector does nothing, so that an inject call for this fragment
        // finds an entry instead of throwing.
        bind(UserCenterPadFragment.class, () -> new UserCenterPadFragmentSubcomponent.Builder() {
            @Override public void seedInstance(UserCenterPadFragment instance) { }
            @Override public UserCenterPadFragmentSubcomponent build() {
                return instance -> {
                    // nothing of its own to inject
                };
            }
        });
        // UserCenterPadActivity takes only the fragment injector.
        bind(UserCenterPadActivity.class, () -> new UserCenterPadSubcomponent.Builder() {
            @Override public void seedInstance(UserCenterPadActivity instance) { }
            @Override public UserCenterPadSubcomponent build() {
                return instance -> {
                    BaseDaggerActivityMembersInjector.injectFragmentInjector(instance, fragmentInjector());
                };
            }
        });
    }

    /**
     * application stays null until setApplication is called; build does not check it, so a missing
     * application fails in the constructor.
     */
    private static final class Builder implements AppComponent.Builder {
        private Application application;

        @Override
        public AppComponent.Builder setApplication(Application application) {
            // Setting it again replaces the earlier application; returning this lets calls chain.
            this.application = application;
            return this;
        }

        @Override
        public AppComponent build() {
            // Passes the application as set, null included; the constructor is where a missing one
            // fails.
            return new AppComponentImpl(application);
        }
    }
}
