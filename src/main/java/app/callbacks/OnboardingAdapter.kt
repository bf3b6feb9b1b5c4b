/*
 * RecyclerView adapter that inflates item_onboarding for each page and fills it from the matching
 * OnboardingItem's title, description and image. The list is fixed at construction, so the page
 * count is its size.
 */
package app.callbacks

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.dranelio.app.R

class OnboardingAdapter(private val items: List<OnboardingItem>) : RecyclerView.Adapter<OnboardingViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnboardingViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_onboarding, parent, false)
        return OnboardingViewHolder(view)
    }

    override fun onBindViewHolder(holder: OnboardingViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.subtitle.text = item.description
        holder.icon.setImageResource(item.imageResId)
        // Each bind applies the same fixed color filter, so every icon shows in one tint whatever
        // its own colors.
        holder.icon.setColorFilter(android.graphics.Color.parseColor("#3B82F6"))
    }
}
