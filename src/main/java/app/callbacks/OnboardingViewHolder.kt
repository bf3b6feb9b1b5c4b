package app.callbacks

import androidx.recyclerview.widget.RecyclerView.ViewHolder as c0_2
import android.widget.ImageView
import android.widget.TextView
import android.view.View
import com.dranelio.app.R

class OnboardingViewHolder(view: View) : c0_2(view) {
    val icon: ImageView = view.findViewById(R.id.onboarding_icon)
    val title: TextView = view.findViewById(R.id.onboarding_title)
    val subtitle: TextView = view.findViewById(R.id.onboarding_subtitle)
}
