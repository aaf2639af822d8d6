/*
 * Shows a fixed list of earthquakes as rows, binding each item's intensity, location, date, local
 * time and depth into a row view. Before display, a one-character intensity is padded with ".0"
 * and its range picks a green, blue or red background. Each row's click goes to the
 * `EventListener` given at construction, which here is `EarthquakeFragment`.
 */
package com.valtanix.equakeis.ui.earthquakes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valtanix.equakeis.R
import com.valtanix.equakeis.helpers.DateHelper
import com.valtanix.equakeis.models.Earthquake

class EarthquakeRecyclerViewAdapter(
    private val values: List<Earthquake>, private val listener: EventListener
) : RecyclerView.Adapter<EarthquakeRecyclerViewAdapter.ViewHolder>() {

    public interface EventListener {
        public fun onItemClicked(earthquake: Earthquake)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.fragment_earthquake, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]
        // The item itself is changed, so "5" becomes "5.0" in the list. Later binds see three
        // characters and do not append again.
        if (item.siddet?.length == 1) item.siddet = item.siddet + ".0"
        holder.earthquakeIntensity.text = item.siddet
        // The `!!` and `toFloat` throw on a null or non-numeric intensity. For example, "6.2"
        // falls in the red range. A value between 4.99 and 5.0, or above 10, matches no branch and
        // leaves the background as it was.
        when(item.siddet!!.toFloat()) {
            in 0.0..4.99 -> {
                holder.earthquakeIntensity.background = ContextCompat.getDrawable(holder.earthquakeIntensity.context, R.drawable.rounded_corner_green)
            }
            in 5.0.. 5.99 -> {
                holder.earthquakeIntensity.background = ContextCompat.getDrawable(holder.earthquakeIntensity.context, R.drawable.rounded_corner_blue)
            }
            in 6.0..10.0 -> {
                holder.earthquakeIntensity.background = ContextCompat.getDrawable(holder.earthquakeIntensity.context, R.drawable.rounded_corner_red)
            }
        }
        holder.earthquakeLocation.text = item.yer
        holder.earthquakeDate.text = item.tarih
        // The shown time is derived by `DateHelper` from both date and hour, not from the hour
        // alone.
        holder.earthquakeHour.text = DateHelper.getTimeByTimeZone(item.tarih, item.saat)
        // For example, a depth of 7.0 shows as "7.0 km".
        holder.earthquakeKm.text = "${item.derinlik} km"
        // The listener is reset on every bind, so a recycled row reports the item it currently
        // shows.
        holder.itemView.setOnClickListener {
            listener.onItemClicked(item)
        }
    }

    override fun getItemCount(): Int = values.size

    /**
     * Each row's views are looked up once per holder, not on every bind.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val earthquakeIntensity: TextView = view.findViewById(R.id.earthquake_intensity)
        val earthquakeLocation: TextView = view.findViewById(R.id.earthquake_location)
        val earthquakeDate: TextView = view.findViewById(R.id.earthquake_date)
        val earthquakeHour: TextView = view.findViewById(R.id.earthquake_hour)
        val earthquakeKm: TextView = view.findViewById(R.id.earthquake_km)

        override fun toString(): String {
            // The location text is appended to the default description to identify a row when
            // logging.
            return super.toString() + " '" + earthquakeLocation.text + "'"
        }
    }

}
