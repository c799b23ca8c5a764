/*
 * RecyclerView holder exposing a team member's avatar ImageView, looked up once at creation.
 */
package app.lesson.viewholder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R

class TeamAvatarViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val avatarView: ImageView = view.findViewById(R.id.iv_team_user_avatar)
}
