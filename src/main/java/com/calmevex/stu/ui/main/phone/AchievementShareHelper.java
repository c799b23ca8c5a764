/*
 * Shares an achievement as an image to WeChat. shareAchievement loads the share configuration and
 * shows a bottom share dialog. When a target is picked, the dialog callback fills the share-link
 * template and calls drawShareBitmap. That method loads the remote bitmaps on an IO thread, fills
 * an inflated layout on the main thread, rasterises it, and hands the bitmap to
 * shareImageToWeChat. shareImageToWeChat checks that WeChat is installed and sends the request on
 * a new thread.
 */
package com.calmevex.stu.ui.main.phone;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmevex.stu.R;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.data.models.Achievement;
import com.calmevex.stu.data.models.AppShareData;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.BitmapUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.QrCodeUtils;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.util.WeChatHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.share.data.ShareDataLoader;
import app.share.data.ShareDataType;
import app.ui.dialog.ShareDialog;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import kotlin.Unit;

public class AchievementShareHelper {

  public static void shareAchievement(final Context context, final Achievement achievement) {

    // Loads the ACHIEVE share data. A null result shows the loader's fetch-error toast, and no
    // dialog is shown.
    final ShareDataLoader loader = ShareDataLoader.Companion.create(ShareDataType.ACHIEVE);

    loader.resolveDefaultKey();

    // The callback returns Unit because loadShareData takes a Kotlin function type.
    loader.loadShareData(data -> {

      if (data == null) {

        ShareDataLoader.Companion.showFetchError(context);

        return Unit.INSTANCE;
      }

      // The lambda receives the dialog and the chosen share target. The target is passed on to
      // shareImageToWeChat, where 1 means timeline.
      ShareDialog dialog = new ShareDialog(context, (dialogTarget, shareTarget) -> {

        //build share link
        String shareUrl;
        try {

          // data.shareUrl is a format template filled with 1103 and the student id, in that order.
          // If the template does not match these arguments, a toast is shown and nothing is
          // shared.
          shareUrl = String.format(data.shareUrl, 1103, AppSettings.getInstance().getStuId());

        } catch (Exception e) {

          ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(), "链接参数配置错误");
          return;
        }

        // Rendering finishes later on the main thread, so the dialog is dismissed right away. The
        // WeChat send happens after the dialog is already gone.
        drawShareBitmap(context, achievement, data, shareUrl, bitmap -> {

          shareImageToWeChat(shareTarget, context, bitmap);
        });

        dialogTarget.dismiss();

      });

      // The dialog is pinned to the bottom edge with no vertical offset and stretched to the full
      // window width.
      Window dialogWindow = dialog.getWindow();
      dialogWindow.setGravity(Gravity.BOTTOM);
      WindowManager.LayoutParams lp = dialogWindow.getAttributes();
      lp.y = 0;
      lp.width = WindowManager.LayoutParams.MATCH_PARENT;

      dialogWindow.setAttributes(lp);

      dialog.show();

      return Unit.INSTANCE;
    });

    // This analytics event is logged only on phones. It runs as soon as loadShareData returns,
    // whether or not share data arrived.
    if (DeviceUtils.isPhone()) {

      HashMap<String, String> umeng_params = new HashMap<>();
      umeng_params.put("stuId", AppSettings.getInstance().getStuId() + "");
      umeng_params.put("achieveId", "" + achievement.id);
      umeng_params.put("level", "" + achievement.currentLevel);
      MobclickAgent.onEvent(LawApplication.getInstance(), "c2_app_Achieve_AchievePop_Share", umeng_params);
    }
  }


  /**
   * Called on the main thread with the finished share image.
   */
  interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
  }

  private static void drawShareBitmap(final Context context, final Achievement achievement, final AppShareData shareData, final String shareUrl, final BitmapCallback bitmapCallback) {

    //create qrcode
    final Bitmap qrbitmap_icon = QrCodeUtils.createQrBitmapWithLogo(context, shareUrl, 180);

    View root_view = LayoutInflater.from(context).inflate(R.layout.achieve_share_bitmap_layout, null, false);

    //背景
    ImageView bgView = root_view.findViewById(R.id.ivBg);
    //成就名称
    TextView achieveNameView = root_view.findViewById(R.id.tvAchieveName);
    //成就等级
    ImageView achieveLevelView = root_view.findViewById(R.id.ivAchieveLevel);
    //成就图标
    ImageView achieveIconView = root_view.findViewById(R.id.ivAchieveIcon);
    //头像
    ImageView userAvatarView = root_view.findViewById(R.id.ivUserAvatar);
    //名称
    TextView userNameView = root_view.findViewById(R.id.tvUserEnName);
    //成就说明
    TextView achieveDescView = root_view.findViewById(R.id.tvAchieveDesc);
    //二维码
    ImageView qrCodeView = root_view.findViewById(R.id.ivQrCode);

    TextView shareContentView = root_view.findViewById(R.id.tvAchieveShareContent);

    //share bg is loaded with the other bitmaps below, before the view is drawn

    //render achievement level icon
    achieveNameView.setText(achievement.name);
    int[] levelDrawables = new int[]{R.drawable.achieve_level_1_w, R.drawable.achieve_level_2_w, R.drawable.achieve_level_3_w};
    // currentLevel must be 1 to 3. For example, level 2 gives index 1 and achieve_level_2_w, while
    // a level of 0 or 4 throws ArrayIndexOutOfBoundsException.
    int level_index = achievement.currentLevel - 1;
    achieveLevelView.setImageResource(levelDrawables[level_index]);

    // The remote bitmaps are fetched in this emitter. Key 0 is the achievement icon, key 1 is
    // the avatar and key 2 is the share bg, and onSuccess reads them by those keys.
    Maybe.create((MaybeOnSubscribe<SparseArray<Bitmap>>) emitter -> {

      //get achievement icon
      Bitmap bitmap_achievement_icon = Glide.with(context).asBitmap().load(achievement.icon).submit().get();

      //get avatar
      Bitmap bitmap_avatar = Glide.with(context).asBitmap().load(AppSettings.getInstance().getPortrait()).submit().get();

      //get share bg, null falls back to the default drawable
      Bitmap bitmap_bg = loadBitmapOrNull(context, shareData.image);

      // The share image is drawn only when the array holds exactly 3 entries. Otherwise onSuccess
      // is skipped.
      final SparseArray<Bitmap> bitmapSparseArray = new SparseArray<Bitmap>() {{

        // The icon and avatar come from direct Glide get calls, so a failed load throws out of the
        // emitter and ends in onError. The background goes through loadBitmapOrNull, so its
        // failure only leaves a null entry.
        put(0, bitmap_achievement_icon);
        put(1, bitmap_avatar);
        put(2, bitmap_bg);
      }};

      // The blocking Glide calls run on the io scheduler set by subscribeOn. observeOn moves
      // onSuccess and the error callbacks to the main thread, where views may be touched.
      emitter.onSuccess(bitmapSparseArray);
    }).filter((Predicate<SparseArray<Bitmap>>) sparseArray -> {
      //IO线程校验图片是否已经处理完成
      return 3 == sparseArray.size();

    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MaybeObserver<SparseArray<Bitmap>>() {
      // The disposable is not stored, so the load cannot be cancelled from outside once it starts.
      @Override
      public void onSubscribe(Disposable d) {

      }

      @Override
      public void onSuccess(SparseArray<Bitmap> sparseArray) {

        //进行处理 achieve_icon
        achieveIconView.setImageBitmap(sparseArray.get(0));
        //进行处理 avatar
        userAvatarView.setImageBitmap(sparseArray.get(1));
        //背景
        if (sparseArray.get(2) != null) {
          bgView.setImageBitmap(sparseArray.get(2));
        } else {
          bgView.setImageResource(R.drawable.bg_share_achieve);
        }

        userNameView.setText(AppSettings.getInstance().getEnName());

        achieveDescView.setText(achievement.description);

        qrCodeView.setImageBitmap(qrbitmap_icon);

        shareContentView.setText(shareData.shareContent);

        Bitmap share_bitmap;

        // The detached layout is measured and drawn at a fixed 375 by 710 dp, converted to pixels
        // with AppUtils.dipToPx, so the image size does not depend on the screen.
        share_bitmap = BitmapUtils.viewToBitmap(root_view, AppUtils.dipToPx(375), AppUtils.dipToPx(710));

        bitmapCallback.onBitmapReady(share_bitmap);
      }

      // Load errors show a toast and no share.
      @Override
      public void onError(Throwable e) {

        ToastUtils.showDefaultToastSafely(context, "生成图片出错");
      }

      // onComplete runs when the filter drops the array, so that case shows the same error toast
      // as a load failure.
      @Override
      public void onComplete() {

        ToastUtils.showDefaultToastSafely(context, "生成图片出错");
      }
    });

  }

  /**
   * Makes a WeChat transaction id from the prefix and the current time in milliseconds. For
   * example, "img" with time 12345 gives "img12345", and a null prefix gives just "12345".
   */
  private static String createTransactionId(String prefix) {

    return prefix == null ? String.valueOf(System.currentTimeMillis()) : (prefix + System.currentTimeMillis());
  }

  /**
   * Blocks until Glide finishes, so it must run off the main thread; here it runs on the io
   * scheduler. Any exception becomes null, so a missing share background falls back to the default
   * drawable.
   */
  private static Bitmap loadBitmapOrNull(final Context context, final Object model) {
    try {
      return Glide.with(context).asBitmap().load(model).submit().get();
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns without sharing when isWeChatInstalled reports false. Otherwise the request is sent on
   * a new plain thread, where any exception is only printed.
   */
  private static void shareImageToWeChat(final int shareTarget, final Context context, final Bitmap bitmap) {
    if (!WeChatHelper.Companion.isWeChatInstalled(context, "没有安装微信")) {
      return;
    }
    Runnable shareThread = () -> {
      try {
        sendImageToWeChat(shareTarget, bitmap, context);
      } catch (Exception e) {
        e.printStackTrace();
      }
    };
    new Thread(shareThread).start();
  }

  private static void sendImageToWeChat(final int shareTarget, final Bitmap bitmap, final Context context) {
    WXImageObject imgObj = new WXImageObject(bitmap);

    WXMediaMessage msg = new WXMediaMessage();
    msg.mediaObject = imgObj;

    // The thumbnail is forced to 66 by 108 pixels whatever the source aspect ratio, then
    // JPEG-encoded into thumbData.
    Bitmap thumbImage = Bitmap.createScaledBitmap(bitmap, 66, 108, true);
    msg.thumbData = BitmapUtils.toJpegBytes(thumbImage, true);

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = createTransactionId("img");
    req.message = msg;
    // Only a target of 1 selects the timeline scene. Every other value sends to a chat session.
    if (shareTarget == 1) {
      req.scene = SendMessageToWX.Req.WXSceneTimeline;
    } else {
      req.scene = SendMessageToWX.Req.WXSceneSession;
    }
    // A new API object is created and registered on every share.
    IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
    wxapi.registerApp("YOUR_WECHAT_APP_ID");
    wxapi.sendReq(req);
  }
}
