/*
 * A list screen for one earthquake data source, whose `type` comes from the arguments set by
 * `newInstance` and defaults to "kandilli", lets the user filter the list by intensity. The filter
 * buttons and `reload` show the spinner and write an intensity string into the view model, and the
 * fragment observes the view model's `earthquakes` stream. On success it shows the data in a new
 * adapter and caches it as JSON in the activity's private preferences. On error it shows that
 * cached copy or a toast. Row clicks pass from the adapter through this fragment to the host
 * activity, which must implement `EarthquakeItemClickedListener`.
 */
package com.valtanix.equakeis.ui.earthquakes

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.codesenior.canlidoviz.factories.ViewModelFactory
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.valtanix.equakeis.R
import com.valtanix.equakeis.models.Earthquake
import com.valtanix.equakeis.repositories.EarthquakeRepository
import com.valtanix.equakeis.webapi.Status

class EarthquakeFragment : Fragment(), EarthquakeRecyclerViewAdapter.EventListener {

    /**
     * The value "kandilli" selects the first logo and link, and any other value selects the other
     * pair. It is also part of the cache key.
     */
    private var type: String = "kandilli"
    /**
     * This is assigned only in `onAttach`, and only when the host implements the interface. If it
     * is left unset, the first click that uses it throws `UninitializedPropertyAccessException`.
     */
    private lateinit var listener: EarthquakeItemClickedListener
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewModel: EarthquakeViewModel
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The `!!` throws if the arguments bundle lacks the type key. `newInstance` always
            // puts the key.
            type = it.getString(ARG_COLUMN_TYPE)!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_earthquake_list, container, false)

        recyclerView = view.findViewById(R.id.list)
        progressBar = view.findViewById(R.id.progressBar_cyclic)
        val dividerItemDecoration = DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
        recyclerView.addItemDecoration(dividerItemDecoration)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)

        // Each filter button shows the spinner and sets an intensity, and the observer hides the
        // spinner again on SUCCESS or ERROR. The view model must already be set by
        // `onActivityCreated` before any button is clicked.
        view.findViewById<MaterialButton>(R.id.btn_all).setOnClickListener {
            progressBar.visibility = VISIBLE
            viewModel.intensity.value = "all"
        }
        view.findViewById<MaterialButton>(R.id.btn_zero_three).setOnClickListener {
            progressBar.visibility = VISIBLE
            viewModel.intensity.value = "four-five"
        }
        view.findViewById<MaterialButton>(R.id.btn_three_four).setOnClickListener {
            progressBar.visibility = VISIBLE
            viewModel.intensity.value = "five-six"
        }
        view.findViewById<MaterialButton>(R.id.btn_four_plus).setOnClickListener {
            progressBar.visibility = VISIBLE
            viewModel.intensity.value = "six-plus"
        }
        view.findViewById<ImageButton>(R.id.btn_link).setOnClickListener {
            if (type == "kandilli") listener.onOpenLinkClicked("https://earthquake.usgs.gov/earthquakes/map/?extent=-19.72534,126.65039&extent=29.07538,190.45898&range=month&magnitude=4.5&settings=true")
            else listener.onOpenLinkClicked("https://deprem.afad.gov.tr/sondepremler")
        }

        if (type == "kandilli") {
            view.findViewById<ImageView>(R.id.location_image).setBackgroundResource(R.drawable.kandilli_logo)
        } else {
            view.findViewById<ImageView>(R.id.location_image).setBackgroundResource(R.drawable.afad_logo)
        }
        // This is required so that `onCreateOptionsMenu` is called for this fragment.
        setHasOptionsMenu(true)
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu must already hold `action_paylas` from the host's inflation, because `findItem`
        // finds nothing otherwise.
        menu.findItem(R.id.action_paylas).isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val viewModelFactory = ViewModelFactory(EarthquakeRepository())
        viewModel =
            ViewModelProvider(this, viewModelFactory).get(EarthquakeViewModel::class.java)
        viewModel.setType(type)
        // The list starts unfiltered, the same state that `reload` restores.
        viewModel.intensity.value = "all"
        // The observer is bound to the view's lifecycle, so emissions stop once the view is
        // destroyed.
        viewModel.earthquakes.observe(
            viewLifecycleOwner) { resource ->
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            recyclerView.setHasFixedSize(true)
            when (resource.status) {
                Status.SUCCESS -> {
                    // A fresh adapter is built on every success. The `!!` assumes that a SUCCESS
                    // resource always carries data.
                    recyclerView.adapter = EarthquakeRecyclerViewAdapter(
                        resource.data!!,
                        this
                    )
                    progressBar.visibility = GONE
                    // If the fragment is detached, there is no activity, so the lambda returns
                    // early. The list is still shown but is not cached.
                    val sharedPref = activity?.getPreferences(Context.MODE_PRIVATE) ?: return@observe
                    with(sharedPref.edit()) {
                        // The key is the string resource followed by type and intensity, e.g.
                        // prefix + "kandilli" + "all". The intensity is read when the result
                        // arrives, not when it was requested.
                        putString(getString(R.string.save_latest_values) + type + viewModel.intensity.value, Gson().toJson(resource.data))
                        apply()
                    }
                }
                Status.ERROR -> {
                    // Fall back to the last list saved for this source and intensity
                    val preferences = activity?.getPreferences(Context.MODE_PRIVATE)
                    // The lookup uses the same key as the SUCCESS branch, so it only finds data
                    // cached earlier for this exact source and filter.
                    val data = preferences?.getString(getString(R.string.save_latest_values) + type + viewModel.intensity.value, null)
                    if (data != null) {
                        recyclerView.adapter = EarthquakeRecyclerViewAdapter(
                            Gson().fromJson(data, Array<Earthquake>::class.java).toList(),
                            this
                        )
                        progressBar.visibility = GONE
                    } else {
                        progressBar.visibility = GONE
                        Toast.makeText(
                            requireContext(),
                            R.string.unhandled_error,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                // The LOADING branch does nothing, because the buttons and `reload` already show
                // the spinner.
                Status.LOADING -> {
                }
            }
        }
    }

    /**
     * Resets the filter to "all" and shows the spinner until the observer hides it.
     */
    fun reload() {
        progressBar.visibility = VISIBLE
        viewModel.intensity.value = "all"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A failed cast is caught, which leaves `listener` uninitialized.
            listener = context as EarthquakeItemClickedListener
        } catch (e: ClassCastException) {
        }
    }

    /**
     * Forwards an adapter row click to the host activity.
     */
    override fun onItemClicked(earthquake: Earthquake) {
        listener.onItemClicked(earthquake)
    }

    interface EarthquakeItemClickedListener {
        fun onItemClicked(earthquake: Earthquake)
        fun onOpenLinkClicked(link: String)
    }

    companion object {
        const val ARG_COLUMN_COUNT = "column-count"
        const val ARG_COLUMN_TYPE = "column-type"

        @JvmStatic
        fun newInstance(type: String) =
            EarthquakeFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_COLUMN_TYPE, type)
                }
            }
    }
}
