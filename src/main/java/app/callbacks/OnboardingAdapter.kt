package app.callbacks

import S0.C_2
import android.view.LayoutInflater
import android.view.ViewGroup
import com.dranelio.app.R

class OnboardingAdapter(private val items: List<OnboardingItem>) : C_2<OnboardingViewHolder>() {

    override fun a(): Int = items.size

    override fun d(parent: ViewGroup): OnboardingViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_onboarding, parent, false)
        return OnboardingViewHolder(view)
    }

    override fun c(holder: OnboardingViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.subtitle.text = item.description
        holder.icon.setImageResource(item.imageResId)
        holder.icon.setColorFilter(android.graphics.Color.parseColor("#3B82F6"))
    }
}
