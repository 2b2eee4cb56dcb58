/*
 * Builds the menu screen. onCreateView inflates the layout and wraps it in a ManageViews binding.
 * onViewCreated then sets the toolbar title, wires the tooltip bubble and gives the list a
 * MenuAdapter whose callback turns an integer into an action. Most actions start an external
 * intent built from remote config values or fixed strings; one opens TripFragment for a running
 * trip, and another shows the tooltip bubble and posts tooltipRunnable on a shared Handler. The
 * binding exists only between onCreateView and onDestroyView, so the callbacks that dereference it
 * rely on running while the view is alive.
 */
package app.stops

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.stops.databinding.ManageViews
import app.stops.data.AppSettings
import app.stops.data.RemoteConfigStore
import app.stops.data.TripTracker
import com.daasuu.bl.BubbleLayout
import com.intentsoftware.addapptr.AATKit
import it.paologodino.busmilano.R
import it.paologodino.busuniversal.MyApplication
import it.paologodino.busuniversal.OnboardingActivity

class ManageFragment : Fragment() {

	/**
	 * Assigned in onViewCreated and posted with a 10000 ms delay each time the bubble is shown, so
	 * it must not be read before the view is created.
	 */
	lateinit var tooltipRunnable: Runnable
	/**
	 * Non-null only between onCreateView and onDestroyView; the menu callback dereferences it with
	 * !!.
	 */
	private var binding: ManageViews? = null
	/**
	 * Looked up through the activity rather than the binding; if the activity has no view with
	 * that ID it stays null and the tooltip branch does nothing.
	 */
	private var tooltipLayout: BubbleLayout? = null

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		// ViewBinding
		val root = inflater.inflate(R.layout.fragment_manage, container, false)

		// Fails fast with the resource name when the layout lacks the list, instead of letting a
		// null reach the binding.
		val recyclerView = root.findViewById(R.id.manageRecyclerView) as RecyclerView?
			?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.manageRecyclerView)}")

		val tooltip = root.findViewById(R.id.manageTooltip) as BubbleLayout?
			?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.manageTooltip)}")

		// The cast requires the layout's root to be a RelativeLayout, otherwise a
		// ClassCastException is thrown here.
		binding = ManageViews(root as RelativeLayout, recyclerView, tooltip)

		return root
	}

	override fun onDestroyView() {
		// Dropped before the view goes away so the binding does not keep the destroyed view tree
		// reachable.
		binding = null
		super.onDestroyView()
	}

	override fun onResume() {
		super.onResume()
		val application = activity?.application as MyApplication
		// Runs on every resume, including the return from the external apps this menu opens, so
		// the ad placement is reloaded each time the screen comes back.
		AATKit.reloadPlacement(application.placementId, true)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		activity?.findViewById<TextView>(R.id.toolbar_title_text_view)?.setText(R.string.manage_title)


		//region tooltip
		val handler = Handler()
		// The click listener receives the same Handler that posts tooltipRunnable.
		tooltipRunnable = TooltipRunnable(this)
		tooltipLayout = activity?.findViewById(R.id.manageTooltip) as BubbleLayout?
		tooltipLayout?.setOnClickListener(TooltipClickListener(this, handler))
		//endregion

		val c = activity!!
		binding!!.recyclerView.layoutManager = LinearLayoutManager(c)
		binding!!.recyclerView.addItemDecoration(DividerDecoration(c, R.color.manage_separator, 0.5f))
		binding!!.recyclerView.adapter = MenuAdapter { i: Int ->
			when (i) {
				// current trip, or a tooltip over the second menu row when no trip was requested
				1 -> {
					// Nothing happens for this row unless the setting is enabled; with a request
					// pending but no route yet, the tap is ignored as well.
					val settings = AppSettings.FACTORY[activity!!]
					val tripTracker = TripTracker.FACTORY[activity!!]

					if (settings.isEnabled) {
						val route = tripTracker.route
						val requestInProgress = tripTracker.serviceRequested
						if (requestInProgress) {
							if (route != null) {
								// Replacing the content container and adding to the back stack
								// lets Back return to this menu.
								val fragment = TripFragment.newInstance(route, null, null, null)
								fragmentManager
									?.beginTransaction()
									?.replace(R.id.flContent, fragment)
									?.addToBackStack("TripFragment")
									?.commit()
							}
						} else {
							if (tooltipLayout != null) {
								val rowViewHolder = (binding!!.recyclerView.findViewHolderForAdapterPosition(1))!!
								val v = rowViewHolder.itemView
								val loc = IntArray(2)
								v.getLocationOnScreen(loc)
								val parentLoc = IntArray(2)
								(tooltipLayout!!.parent as View).getLocationOnScreen(parentLoc)
								// Row top relative to the bubble's parent: a row at screen y 600
								// under a parent at screen y 200 gives y = 400.
								val y = loc[1] - parentLoc[1]

								// Centres the bubble across the row width: a 1080 px row and a 400
								// px bubble give x = 340.
								tooltipLayout!!.x = ((v.width.toFloat() - tooltipLayout!!.width) / 2)
								// Places the bubble 10 px above the row's top edge, in the
								// coordinates of the bubble's parent.
								tooltipLayout!!.y = (y.toFloat() - 10)
								tooltipLayout!!.visibility = View.VISIBLE
								handler.postDelayed(tooltipRunnable, 10000)
							}
						}
					}
				}
				// marketing page from remote config
				2 -> {
					val config = RemoteConfigStore.FACTORY[activity!!]
					// The whole URL comes from the remote config key; whatever string it holds is
					// parsed and handed to any app that handles ACTION_VIEW.
					val uri: Uri = Uri.parse(config.remoteConfig.getString("marketing_url"))
					val intent = Intent(Intent.ACTION_VIEW, uri)
					startActivity(intent)
				}
				// facebook page, opened in the facebook app when it is installed and enabled
				3 -> {
					val config = RemoteConfigStore.FACTORY[activity!!]
					val context: Context = activity!!
					var url: String = config.remoteConfig.getString("facebook_url")
					val packageManager = context.packageManager

					try {
						// Throws NameNotFoundException when the app is not installed; the empty
						// catch then keeps the plain web URL from remote config.
						val versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode
						if (packageManager.getApplicationInfo("com.facebook.katana", 0).enabled) {
							url = if (versionCode >= 3002850) {
								"fb://facewebmodal/f?href=" + url
							} else {
								"fb://page/" + url.replace("https://www.facebook.com/", "").dropLast(1)
							}
						}
					} catch (e: PackageManager.NameNotFoundException) {
					}
					val uri = Uri.parse(url)
					val intent = Intent(Intent.ACTION_VIEW, uri)
					startActivity(intent)
				}
				// instagram profile, in the app if available, else in the browser
				4 -> {
					val instagramUsername: String = "transit_account"
					val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/$instagramUsername"))
					// Pinning the package makes queryIntentActivities report only whether that one
					// app can handle the profile link.
					intent.setPackage("com.instagram.android")

					val manager = activity!!.packageManager
					val resolveInfo: List<ResolveInfo> = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
					// With no match, the fallback intent has no package and drops the _u/ segment,
					// so a browser can open it.
					if (resolveInfo.size > 0) {
						startActivity(intent)
					} else {
						startActivity(
							Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://instagram.com/$instagramUsername")
							)
						)
					}
				}
				// share the app
				5 -> {
					val configStore = RemoteConfigStore.FACTORY[activity!!]
					val sendIntent = Intent()
					with(sendIntent) {
						action = Intent.ACTION_SEND
						putExtra(Intent.EXTRA_SUBJECT, configStore.remoteConfig.getString("share_title"))
						// Turns literal backslash-n pairs stored in the remote config text into
						// real newlines.
						putExtra(Intent.EXTRA_TEXT, configStore.remoteConfig.getString("share_content").replace("\\n","\n"))
						type = "text/plain"
					}
					// A chooser lets the user pick the sharing app each time.
					val shareIntent = Intent.createChooser(sendIntent, resources.getText(R.string.send_to))
					startActivity(shareIntent)
				}
				// write to support
				6 -> {
					val sendIntent = Intent(Intent.ACTION_SENDTO)
					with(sendIntent) {
						type = "text/html"
						// ACTION_SENDTO with mailto: data limits the choice to apps that handle
						// email.
						data = Uri.parse("mailto:")
					}
					sendIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@vendor.example"))
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Bus Milano")
					val shareIntent = Intent.createChooser(sendIntent, getString(R.string.manage_writeus))
					startActivity(shareIntent)
				}

				// Launches onboarding as a separate activity; this fragment stays underneath.
				7 -> activity!!.startActivity(Intent(activity, OnboardingActivity::class.java))

				// info page
				8 -> {
					val config = RemoteConfigStore.FACTORY[activity!!]
					// Fixed address, not read from the remote config.
					val uri: Uri = Uri.parse("https://contents.vendor.example/bus/bus_milano.html")
					val intent = Intent(Intent.ACTION_VIEW, uri)
					startActivity(intent)
				}
			}
		}
	}
}
