/*
 * Holds the icon, title and subtitle views of one inflated onboarding page, looked up once so that
 * binding does not search the layout again.
 */
package app.callbacks

import androidx.recyclerview.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import android.view.View
import com.dranelio.app.R

class OnboardingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val icon: ImageView = view.findViewById(R.id.onboarding_icon)
    val title: TextView = view.findViewById(R.id.onboarding_title)
    val subtitle: TextView = view.findViewById(R.id.onboarding_subtitle)
}
