/*
 * Drives the team-up flow for one scheduled class. It fetches the current team state, chooses
 * between an invite explanation, a member list or a toast, and then shares an invite link to
 * WeChat. Control runs from loadTeamInfo to handleTeamStatus, then to a dialog, then to
 * showShareSheet (which picks a scene), then to createTeam or joinTeam, and finally to
 * showShareDialog, which builds and sends the WeChat web-page message on a background thread. The
 * canInvite flag set by loadTeamInfo is read later by the response handlers. Every dialog step
 * needs the Context held weakly in contextRef and returns silently once it is gone.
 */
package app.lesson.team

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import app.net.ApiObserver
import app.net.RetrofitManager
import app.net.RxSchedulers
import app.net.StudentApi
import app.share.data.ShareDataLoader
import app.share.data.ShareDataType
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.CustomDialog
import app.ui.dialog.ShareDialog
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.CreateLessonTeamResultBean
import com.calmevex.stu.bean.GetLessonTeamResultBean
import com.calmevex.stu.data.models.AppShareData
import com.calmevex.stu.data.models.basicdatamapper.TeamStatus
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.util.BitmapUtils
import com.calmevex.stu.util.formatDateTime
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.lang.ref.WeakReference
import java.net.URL
import org.json.JSONObject
import org.threeten.bp.LocalDateTime

/**
 * Built only through the companion create, because contextRef must be set after construction.
 * classType 1 changes both the invite text and the number of arguments put into the share URL.
 */
class LessonTeamController private constructor(
    checkedId: Int,
    val classType: Int,
    private val classId: Long,
    private val classSchId: Long,
    val classSchStartTime: LocalDateTime,
    private val courseThumbnail: String,
    private val courseEnName: String,
    private val teamUpListener: WebEventListener
) {
    /**
     * Set by each loadTeamInfo call before its request and read only when that response arrives,
     * so a second call made before the first answers changes how the first response is handled.
     */
    private var canInvite = true
    /**
     * Held weakly so a lingering controller or pending callback does not keep the screen's Context
     * from being collected; it stays null until create assigns it.
     */
    private var contextRef: WeakReference<Context?>? = null
    private fun showInviteDialog() {
        if (contextRef == null) return
        val context = contextRef!!.get() ?: return
        // Two rules are always shown. classType 1 appends a third about classmates from the same
        // camp, and trimIndent drops the raw string's indentation so that rule begins on a fresh
        // line.
        var dialog_message = "1、可以邀请朋友在同一个教室上课\n2、开课前10分钟之前，好友可以通过你发送的链接和你组队上课"
        if (classType == 1) dialog_message += """
     
     3、只有同一期班级营的同学才能加入你的队伍哦
     """.trimIndent()
        val dialog = ConfirmDialog(context, dialog_message, object : ConfirmDialog.ConfirmDialogListener {
            override fun onConfirm(dialog: ConfirmDialog) {
                dialog.dismiss()
                // Confirming only opens the share sheet. The team is created after a WeChat scene
                // is picked, so dismissing the sheet creates nothing.
                showShareSheet { scene -> createTeam(scene) }
            }

            override fun onCancel(dialog: ConfirmDialog) {
                dialog.dismiss()
            }
        })
        dialog.setButtonTexts("邀请好友", "暂时不了")
        dialog.setGravity(Gravity.LEFT)
        dialog.setTitle("组队上课")
        dialog.show()
    }

    private fun showTeamMembersDialog(teamInfo: GetLessonTeamResultBean.LessonTeamInfo) {
        if (contextRef == null) return
        val context = contextRef!!.get() ?: return
        // Shadows the field. Inviting is offered only while fewer than three members are listed
        // and the caller allowed it. For example, three members with canInvite true still gives
        // false, so the button reads as a plain acknowledgement and only closes the dialog.
        val canInvite = teamInfo.memberList.size < 3 && this.canInvite
        val builder = CustomDialog.Builder(context)
        // Declared before the builder so the click lambdas can capture it. create assigns it
        // before the dialog is shown, so clicks see a non-null value.
        var dialog: CustomDialog? = null
        builder.setContentView(if (DeviceUtils.isPhone()) R.layout.dialog_ac_team_info else R.layout.dialog_ac_team_info_pad)
            .setWidthRes(if (DeviceUtils.isPhone()) R.dimen.DP_255 else R.dimen.DP_400)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setTheme(R.style.CommProgressDialog)
            .setClickListener(R.id.iv_close) { dialog?.dismiss() }
            .setClickListener(R.id.tv_one_btn) {
                // Continuing an invite reuses the existing team's ids and passes isNewTeam false
                // instead of calling createTeam.
                if (canInvite) showShareSheet { scene -> showShareDialog(false, scene, teamInfo.teamId, teamInfo.referrerId, teamInfo.classCampId) }
                dialog?.dismiss()
            }
        dialog = builder.create()
        val contentView = dialog.contentView
        val textViewMessage = contentView.findViewById<TextView>(R.id.TextView_msg)
        // Three fixed slots, matching the three-member cap above.
        val teamInfoLayoutList = listOf<ViewGroup>(
            contentView.findViewById(R.id.teamInfo_1),
            contentView.findViewById(R.id.teamInfo_2),
            contentView.findViewById(R.id.teamInfo_3))
        val textViewButton = contentView.findViewById<TextView>(R.id.tv_one_btn)
        // With no members, the placeholder message is shown instead of the slots.
        if (teamInfo.memberList.size > 0) {
            textViewMessage.visibility = View.GONE
            textViewButton.text = if (canInvite) "继续邀请" else "我知道了"
            for ((index, tInfo) in teamInfo.memberList.withIndex()) {
                // A list longer than the three slots is cut off here; extra members are not
                // displayed.
                if (index >= teamInfoLayoutList.size) break
                val layout = teamInfoLayoutList[index]
                layout.visibility = View.VISIBLE
                Glide.with(context).load(tInfo.portrait).into(layout.findViewById<ImageView>(R.id.CircleImageView))
                layout.findViewById<TextView>(R.id.TextView_name).text = tInfo.enName
                // A null nickname shows as an empty label rather than the text null.
                val wxNickname = if (tInfo.wxNickname == null) "" else tInfo.wxNickname
                layout.findViewById<TextView>(R.id.TextView_wx).text = "微信：$wxNickname"
            }
        } else {
            textViewMessage.visibility = View.VISIBLE
            textViewButton.text = if (canInvite) "继续邀请" else "我知道了"
        }
        dialog?.show()
    }

    fun loadTeamInfo(canInvite: Boolean) {
        this.canInvite = canInvite
        val params = mapOf("classSchId" to classSchId)
        RetrofitManager.getInstance().getService(StudentApi::class.java)
            .getLessonTeam(params)
            .compose(RxSchedulers.observableSchedulers())
            .subscribe(object : ApiObserver<GetLessonTeamResultBean>() {
                // A null body or null data shows nothing at all.
                override fun onSuccess(getTeamResultBean: GetLessonTeamResultBean?) {
                    getTeamResultBean?.data?.let {
                        handleTeamStatus(it)
                    }
                }

                override fun onFailed(code: Int, s: String?) {
                    showToast(s ?: "发生错误")
                }

                // Errors are dropped silently here, unlike onFailed, which toasts the server
                // message or a fallback.
                override fun onError(code: Int, s: String?) {}
            })
    }

    private fun handleTeamStatus(teamInfo: GetLessonTeamResultBean.LessonTeamInfo) {
        // When inviting is allowed, the server status picks the dialog, and a status matching none
        // of the four TeamStatus values does nothing. When inviting is not allowed, the member
        // list is shown whatever the status.
        if (canInvite) {
            val teamStatus = teamInfo.teamStatus
            if (teamStatus == TeamStatus.NOT_ALLOWED.status) {
                showToast("暂无法组队~")
            } else if (teamStatus == TeamStatus.NO_TEAM_YET.status) {
                showInviteDialog()
            } else if (teamStatus == TeamStatus.IN_TEAM.status) {
                showTeamMembersDialog(teamInfo)
            } else if (teamStatus == TeamStatus.TEAM_FINISHED.status) {
                showToast("开始上课前10分钟无法发起组队哦~")
            }
        } else showTeamMembersDialog(teamInfo)
    }

    // 创建组队
    private fun createTeam(scene: Int) {
        // Sends classSchId as a JSON body. The scene chosen earlier is carried through, so the
        // share after creation goes to the same WeChat target.
        val map = JSONObject()
        map.put("classSchId", classSchId)
        RetrofitManager.getInstance().getService(StudentApi::class.java)
            .createLessonTeam(RetrofitManager.toJsonBody(map))
            .compose(RxSchedulers.observableSchedulers())
            .subscribe(object : ApiObserver<CreateLessonTeamResultBean>() {
                override fun onSuccess(createTeamResultBean: CreateLessonTeamResultBean?) {
                    createTeamResultBean?.data?.let {
                        showShareDialog(true, scene, it.teamId, it.referrerId, it.classCampId)
                    }
                }

                override fun onFailed(code: Int, s: String?) {
                    // Only this server code gets a confirm dialog offering to leave the current
                    // team. Any other failure code just toasts the message, which is empty when
                    // none is given.
                    if (code == 80010033) {
                        if (contextRef == null) return
                        val context = contextRef!!.get() ?: return
                        val label = "该时间段你已经在其他队伍中，是否离开原队伍，发起新的组队？"
                        val dialog = ConfirmDialog(context, label, object : ConfirmDialog.ConfirmDialogListener {
                            override fun onConfirm(dialog: ConfirmDialog) {
                                dialog.dismiss()
                                // Confirming opens the share sheet a second time, and joinTeam
                                // receives the newly picked scene, not the one from the first
                                // sheet.
                                showShareSheet { scene -> joinTeam(scene) }
                            }

                            override fun onCancel(dialog: ConfirmDialog) {
                                dialog.dismiss()
                            }
                        })
                        dialog.setButtonTexts("确定", "取消")
                        dialog.setGravity(Gravity.LEFT)
                        dialog.setTitle("组队上课")
                        dialog.show()
                    } else showToast(s ?: "")
                }

                override fun onError(code: Int, s: String?) {}
            })
    }

    /**
     * Posts the same classSchId body to forceAddLessonTeam, using the Single scheduler and
     * SingleSubscriber rather than ApiObserver. On success, it shares as a new team.
     */
    private fun joinTeam(scene: Int) {
        val map = JSONObject()
        map.put("classSchId", classSchId)
        RetrofitManager.getInstance().getService(StudentApi::class.java)
            .forceAddLessonTeam(RetrofitManager.toJsonBody(map))
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<CreateLessonTeamResultBean.LessonTeam>() {
                override fun onRequestSuccess(data: CreateLessonTeamResultBean.LessonTeam) {
                    showShareDialog(true, scene, data.teamId, data.referrerId, data.classCampId)
                }

                override fun onRequestFailed(code: Int, message: String?) {
                    // Falls back to a generic message when the server gives none.
                    ToastUtils.showDefaultToastSafely(LawApplication.getInstance(), message
                        ?: "请求出错了")
                }
            })
    }

    /**
     * Uses the application context, so toasts still appear after the screen's Context in
     * contextRef is gone.
     */
    private fun showToast(msg: String?) {
        ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(), msg)
    }

    // 分享选择Dialog
    private fun showShareSheet(onShareListener: (Int) -> Unit) {
        if (contextRef == null) return
        val context = contextRef!!.get() ?: return
        // A fresh WeChat API instance is created and registered each time the sheet opens.
        var mWxAPI = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true)
        mWxAPI.registerApp("YOUR_WX_APP_ID")
        val shareDialog = ShareDialog(context, object : ShareDialog.ShareActionListener {
            override fun onShare(dialog: ShareDialog?, scene: Int) {
                // Below this supported-API level the scene callback is never invoked, so no team
                // is created or shared; the sheet just closes after the toast.
                if (mWxAPI.wxAppSupportAPI < 553779201) {
                    showToast("没有安装微信")
                    dialog!!.dismiss()
                    return
                }
                onShareListener(scene)
                dialog!!.dismiss()
            }
        })
        val dialogWindow = shareDialog.window
        // Anchors the sheet to the bottom edge at full width with zero vertical offset.
        dialogWindow!!.setGravity(Gravity.BOTTOM)
        val lp = dialogWindow.attributes
        lp.y = 0
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        dialogWindow.attributes = lp
        if (!shareDialog.isShowing) shareDialog.show()
    }

    /**
     * isNewTeam is true after createTeam or joinTeam and false when re-inviting to an existing
     * team; it is only forwarded to teamUpListener.
     */
    private fun showShareDialog(isNewTeam: Boolean, scene: Int, teamId: Long, referrerId: Long, classCampId: Int) {
        if (contextRef == null) return
        val context = contextRef!!.get() ?: return
        val shareDataLoader = ShareDataLoader.create(ShareDataType.TEAM)
        // Share templates are looked up by classId, not by the schedule id used for the team
        // requests.
        shareDataLoader.resolveKey(classId)
        shareDataLoader.loadShareData { shareData: AppShareData? ->
            if (shareData == null) {
                // Without share data, the listener is not notified and nothing is sent.
                ShareDataLoader.showFetchError(context)
                return@loadShareData
            }
            // The listener hears of the share before the message is built, so it is notified even
            // if URL formatting later fails.
            teamUpListener.onTeamInviteShare(isNewTeam, scene)
            val path = shareData.shareUrl
            // Work moves off the calling thread because the thumbnail is fetched with a blocking
            // URL stream, and Android forbids such network access on the main thread.
            Thread {
                var mWxAPI = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true)
                mWxAPI.registerApp("YOUR_WX_APP_ID")
                val webpage = WXWebpageObject()
                var url = ""
                try {
                    // Templates for classType 1 take four arguments including classCampId, the
                    // others take three. If formatting throws, a toast is shown and nothing is
                    // shared.
                    url = if (classType == 1) {
                        // Example: with classType 1, the template's specifiers receive teamId,
                        // 1200, referrerId and classCampId in that order. A template with more
                        // specifiers than arguments throws and lands in the catch, while surplus
                        // arguments are simply ignored.
                        String.format(path, teamId, 1200, referrerId, classCampId)
                    } else String.format(path, teamId, 1200, referrerId)
                } catch (e: Exception) {
                    ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(), "链接参数配置错误")
                    return@Thread
                }
                webpage.webpageUrl = url
                val msg = WXMediaMessage(webpage)
                // An empty thumbnail string, or any failure downloading or decoding the image,
                // falls back to the launcher icon. A downloaded image is scaled and cropped square
                // with 120 passed as the size.
                val bitmap: Bitmap = if (!TextUtils.isEmpty(courseThumbnail)) {
                    try {
                        URL(courseThumbnail).openStream().use { input ->
                            BitmapUtils.scaleAndCropSquare(BitmapFactory.decodeStream(input), 120)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher1)
                    }
                } else BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher1)
                // ###对图片进行压缩###
                val sendWXBitmap: Bitmap = BitmapUtils.compressToLimit(bitmap)
                // Compression runs before encoding, so the thumbnail bytes come from the bitmap
                // that compressToLimit returned.
                msg.thumbData = BitmapUtils.toJpegBytes(sendWXBitmap, true)
                val req = SendMessageToWX.Req()
                // The timestamp keeps each request's transaction string distinct.
                req.transaction = "webpage" + System.currentTimeMillis()
                req.message = msg
                // Scene 1 posts to the Moments timeline with only the long title. Any other scene
                // goes to a chat with the short title, plus the start time and course name in the
                // description.
                if (scene == 1) {
                    msg.title = shareData.longTitle
                    req.scene = SendMessageToWX.Req.WXSceneTimeline
                } else {
                    msg.title = shareData.shortTitle
                    msg.description = "上课时间：" + formatDateTime(classSchStartTime) + "\n课程：" + courseEnName
                    req.scene = SendMessageToWX.Req.WXSceneSession
                }
                LawApplication.retryCount = 1
                mWxAPI.sendReq(req)
            }.start()
        }
    }

    companion object Builder {
        /**
         * Every argument after classType has a default, including a no-op listener, so callers may
         * pass only the context and type; classId and classSchId then default to 0.
         */
        fun create(context: Context, checkedId: Int, classType: Int, classId: Long = 0L, classSchId: Long = 0L,
                   classSchStartTime: LocalDateTime = LocalDateTime.now(), courseDetailThumbnail: String = "",
                   courseDetailEnName: String = "", teamUpListener: WebEventListener = EmptyWebEventListener()): LessonTeamController {
            return LessonTeamController(checkedId, classType, classId, classSchId, classSchStartTime, courseDetailThumbnail, courseDetailEnName, teamUpListener).apply {
                // Assigned here because the private constructor does not take the Context.
                contextRef = WeakReference(context)
            }
        }
    }
}
