/*
 * Keeps its own list of Record rows for a RecyclerView and draws each one from the
 * adapter_location layout. The owner changes what is shown through setItems, setSelectedIndex and
 * setLoaded. These write private state that onBindViewHolder reads again every time a row is
 * drawn. setItems copies the records into the adapter's own list, so later changes to the caller's
 * list show only after another setItems.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenbetia.explore.R
import com.fenbetia.explore.toolbox.datas.Record
import sdk.AdsSdkInit
import java.util.Locale

/**
 * The server rows: flag, name, "Selected" on the chosen row. Once the list is marked loaded (the
 * server test has run), each row also shows its server's IP.
 */
class RecordAdapter(private val context: Context) : RecyclerView.Adapter<RecordAdapter.Holder>() {

    interface OnRecordClickListener {
        fun onRecordClick(bean: Record, position: Int)
    }

    /**
     * Looks up the row's views once per holder; a layout without one of these ids throws a
     * NullPointerException as the holder is built.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val flag: ImageView = view.findViewById<ImageView>(R.id.flag)!!
        val name: TextView = view.findViewById<TextView>(R.id.vpn_name)!!
        val ip: TextView = view.findViewById<TextView>(R.id.vpn_ip)!!
        val check: View = view.findViewById<View>(R.id.check)!!
    }

    private val items = ArrayList<Record>()
    /**
     * Starts at 0, so the first row carries the check mark until told otherwise; an index outside
     * the list marks no row.
     */
    private var selectedIndex = 0
    private var loaded = false
    private var listener: OnRecordClickListener? = null

    fun setItems(records: List<Record>?) {
        items.clear()
        records?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        notifyDataSetChanged()
    }

    /**
     * Only stores the flag, so rows already on screen keep their old IP visibility until a later
     * setItems or setSelectedIndex redraws them.
     */
    fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    fun setOnRecordClickListener(listener: OnRecordClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.adapter_location, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val record = items[position]
        holder.flag.setImageBitmap(AdsSdkInit.getFlag((record.designationEn ?: "").lowercase(Locale.getDefault())))
        holder.name.text = record.locationNames?.en ?: ""
        holder.ip.text = record.siteIp ?: ""
        holder.ip.visibility = if (loaded) View.VISIBLE else View.GONE
        holder.check.visibility = if (position == selectedIndex) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener {
            // Reads bindingAdapterPosition at click time, so a row that has moved since binding
            // reports its current position, or NO_POSITION (-1) once removed.
            listener?.onRecordClick(record, holder.bindingAdapterPosition)
        }
    }
}
