/*
 * Loads a team member's portrait into the avatar view with Glide, falling back to the default
 * team-info drawable.
 */
package app.lesson.viewholder

import android.net.Uri
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.data.models.StuLessonAbstract.SchLesson.TeamMember
import com.calmevex.stu.util.resourceToUri

class TeamMemberAvatarBinder {
  fun bindAvatar(holder: TeamAvatarViewHolder, member: TeamMember?) {
    val context = holder.itemView.context
    // TextUtils.isEmpty treats null as empty, so a null member or a null portrait takes this
    // default branch.
    val uri = if (TextUtils.isEmpty(member?.portrait)) {
      R.drawable.ic_class_list_team_info_default.resourceToUri(context)
    } else if (member?.portrait != null && member.portrait.isNotEmpty() == true) {
      Uri.parse(member.portrait)
    } else {
      Uri.parse("android.resource://" + context.packageName + "/" + R.drawable.avatar_homepage_default)
    }
    Glide.with(context)
        .load(uri)
        .into(holder.avatarView)
  }
}
