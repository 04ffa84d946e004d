/*
 * Shows a browsable catalogue of signs stored in parallel resource arrays (icons, descriptions,
 * families, subfamilies, names), all indexed by the same entry number. A side drawer lists the
 * families, and the toolbar search matches words against the texts. Either way, FicheWrapper
 * receives a list of entry indices and rebuilds the ViewPager through FichePagerAdapter. Page 0 of
 * the pager is a thumbnail grid, and page n shows entry indexList[n-1] with tabs that switch the
 * text shown. mCurrentPage mirrors the pager position and drives the page counter and the next,
 * previous and home buttons, while a banner ad is sized to its container after layout and follows
 * the activity's lifecycle.
 */
package oiz.labs.quiz.signalisation;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import oiz.labs.common.image.ImageHelper;
import oiz.labs.common.util.AppRater;
import oiz.labs.common.util.IntentHelper;
import oiz.labs.common.util.VersionChecker;
import oiz.labs.quiz.signalisation.tool.Tool;

/**
 * Its listeners and both inner classes share the navigation state below. FichePagerAdapter reads
 * mFiche for its count and FicheWrapper rebuilds mFicheViewPager with mFichePagerAdapter, so the
 * three must all exist before any list is loaded.
 */
public class Menu extends AppCompatActivity {

	/**
	 * Passed with a second id to the Mobile Ads request configuration in onCreate, so those
	 * devices are served test ads.
	 */
	private final static String MY_TEST_DEVICE_ID = "26A76EBB563D9A309986A8031209A62E";
	/**
	 * Created inside the Runnable posted in onCreate, so it stays null until the container has
	 * been laid out; the lifecycle methods check for null for that reason.
	 */
	private AdView mMainAdView;
	private RelativeLayout mMainAdContainer;

	private ViewPager mFicheViewPager;
	private FichePagerAdapter mFichePagerAdapter;
	private FicheWrapper mFiche;

	/**
	 * Pager position as last reported by onPageSelected or set by the navigation methods; page 0
	 * is the grid and page n is the n-th entry of the current list.
	 */
	private int mCurrentPage;

	private ActionBarDrawerToggle mDrawerToggle;

	@Override
	public boolean onCreateOptionsMenu(final android.view.Menu menu) {
		getMenuInflater().inflate(R.menu.menu_item, menu);

		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// The search item's action view is an appcompat SearchView, and its searchable info comes
		// from this activity's component.
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

		// Opening the search field closes the family drawer.
		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.closeDrawers();
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String s) {
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String s) {
				// Submitting collapses and clears the search field. Returning false leaves
				// SearchView to carry out its default action, which sends the query as an
				// ACTION_SEARCH intent that onNewIntent handles here.
				searchView.setIconified(true);
				searchView.clearFocus();
				menu.findItem(R.id.search).collapseActionView();
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onNewIntent(Intent data) {
		super.onNewIntent(data);
		// The four text arrays are parallel to each other and to R.array.icons, so a loop index i
		// names the same entry in all of them. Both the words and the texts pass through the same
		// normalizer before comparing.
		if (Intent.ACTION_SEARCH.equals(data.getAction())) {
			String query = data.getStringExtra(SearchManager.QUERY);
			TypedArray allDescriptions = getResources().obtainTypedArray(R.array.descriptions);
			TypedArray allFamilies = getResources().obtainTypedArray(R.array.families);
			TypedArray allSubFamilies = getResources().obtainTypedArray(R.array.subfamilies);
			TypedArray allNames = getResources().obtainTypedArray(R.array.names);

			Pattern p = Pattern.compile(" ");
			String splitQuery[] = p.split(query);
			ArrayList<Integer> resultArray = new ArrayList<Integer>();

			// The query is split on single spaces, so repeated spaces give empty words, which are
			// skipped. Results are the union over all words: each matching entry once, in the order
			// it is first found.
			for (String string : splitQuery) {
				if ("".equals(string)) {
					continue;
				}
				string = Tool.formatStringNormalizer(string);
				for (int i = 0; i < allDescriptions.length(); i++) {
					String description = Tool.formatStringNormalizer(allDescriptions.getString(i));
					String family = Tool.formatStringNormalizer(allFamilies.getString(i));
					String subFamily = Tool.formatStringNormalizer(allSubFamilies.getString(i));
					String name = Tool.formatStringNormalizer(allNames.getString(i));
					if (description.contains(string) || family.contains(string)
					    || subFamily.contains(string) || name.contains(string)) {
						if (!resultArray.contains(i)) {
							resultArray.add(i);
						}
					}
				}
			}
			// The arrays are recycled only after the whole loop, since every word rescans all of
			// them.
			allDescriptions.recycle();
			allFamilies.recycle();
			allSubFamilies.recycle();
			allNames.recycle();

			// resultArray holds entry indices and becomes the pager's list. For example, three
			// matches such as [3, 7, 9] give 4 pages and the label "0 sur 3", and next is enabled
			// because 4 - 1 > 0.
			if(resultArray.isEmpty()) {
				Toast.makeText(this, "Aucun résultat trouvé", Toast.LENGTH_SHORT).show();
			} else {
				mFiche.update(resultArray, 0);
				((TextView) findViewById(R.id.question_index_tv)).setText("0 sur " + mFiche.getSize());
				ImageHelper.setImageButtonEnabled(findViewById(R.id.next_button), mFichePagerAdapter.getCount() - 1 > 0);
				ImageHelper.setImageButtonEnabled(findViewById(R.id.previous_button), false);
				ImageHelper.setImageButtonEnabled(findViewById(R.id.home_button), false);
				// A search result is not a family, so the drawer's checked family is cleared.
				ListView lv = findViewById(R.id.left_drawer);
				int checkedPos = lv.getCheckedItemPosition();
				if(checkedPos != AdapterView.INVALID_POSITION) {
					lv.setItemChecked(checkedPos, false);
				}
			}
		}
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Hands each entry's family string, with its entry index, to Tool. The drawer list and
	 * FicheWrapper.update(String) read the family list and map that Tool keeps, so this must run
	 * before either is used.
	 */
	private void initCategorie() {
		TypedArray lesCategories = getResources().obtainTypedArray(R.array.families);
		for (int i = 0; i < lesCategories.length(); i++) {
			Tool.putFamily(lesCategories.getString(i), i);
		}
		lesCategories.recycle();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.menu_layout);

		// Order matters here: Tool must hold the families before the drawer adapter reads them,
		// and mFiche must exist before the pager adapter is attached, because getCount reads its
		// size.
		initCategorie();
		mFiche = new FicheWrapper();
		mFichePagerAdapter = new FichePagerAdapter();
		mCurrentPage = 0;
		mFicheViewPager = findViewById(R.id.viewpager);
		mFicheViewPager.setAdapter(mFichePagerAdapter);
		mFichePagerAdapter.notifyDataSetChanged();
		mFicheViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Swipes also go through here, keeping mCurrentPage in step. The counter shows the
				// page index over the entry count, so the grid reads "0 sur N" and the last fiche
				// reads "N sur N". Next is off on the last page, and previous and home are off on
				// the grid.
				mCurrentPage = position;
				((TextView) findViewById(R.id.question_index_tv)).setText(mCurrentPage + " sur " + mFiche.getSize());
				ImageHelper.setImageButtonEnabled(findViewById(R.id.next_button), position < mFichePagerAdapter.getCount() - 1);
				ImageHelper.setImageButtonEnabled(findViewById(R.id.previous_button), position > 0);
				ImageHelper.setImageButtonEnabled(findViewById(R.id.home_button), position > 0);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.toolbar_title);

		final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		// The toggle ties the toolbar's home icon to the drawer. It also needs the onPostCreate,
		// onConfigurationChanged and onOptionsItemSelected calls that the methods above forward to
		// it.
		mDrawerToggle = new ActionBarDrawerToggle(
				this,
				drawerLayout,
				R.string.drawer_open,
				R.string.drawer_close
		) {
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};
		drawerLayout.addDrawerListener(mDrawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);


		ListView drawerListView = findViewById(R.id.left_drawer);
		drawerListView.setAdapter(new ArrayAdapter<String>(this,
		                                                   R.layout.drawer_list_item,
		                                                   Tool.getFamilyList()));
		drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The drawer rows are Tool.getFamilyList() in order, so pos picks the family
				// string that FicheWrapper.update looks up in Tool's map.
				mFiche.update(Tool.getFamilyList().get(pos));
				drawerLayout.closeDrawers();
				// update has already put the pager back on page 0 without calling onPageSelected,
				// so the counter and buttons are set by hand below.
				mFicheViewPager.setCurrentItem(0);
				((TextView) findViewById(R.id.question_index_tv)).setText("0 sur " + mFiche.getSize());
				ImageHelper.setImageButtonEnabled(findViewById(R.id.next_button), mFichePagerAdapter.getCount() - 1 > 0);
				ImageHelper.setImageButtonEnabled(findViewById(R.id.previous_button), false);
				ImageHelper.setImageButtonEnabled(findViewById(R.id.home_button), false);
			}
		});
		// Marks the first family, matching the list loaded just below.
		drawerListView.setItemChecked(0, true);

		// Same setup as a drawer click, applied to the first family; it is skipped when the
		// resource arrays yield no family.
		if (Tool.getFamilyList().size() > 0) {
			mFiche.update(Tool.getFamilyList().get(0));
			mFicheViewPager.setCurrentItem(0);
			((TextView) findViewById(R.id.question_index_tv)).setText("0 sur " + mFiche.getSize());
			ImageHelper.setImageButtonEnabled(findViewById(R.id.next_button), mFichePagerAdapter.getCount() - 1 > 0);
			ImageHelper.setImageButtonEnabled(findViewById(R.id.previous_button), false);
			ImageHelper.setImageButtonEnabled(findViewById(R.id.home_button), false);
		}

		// The drawer starts open, so the family list is visible at launch.
		drawerLayout.openDrawer(Gravity.LEFT);

		IntentHelper.proposeAppInstallation(this, "oiz.labs.codedelaroute", R.style.AppTheme_Dialog);

		Toast.makeText(this, R.string.tip_1, Toast.LENGTH_LONG).show();

		AppRater.appLaunched(this, R.style.AppTheme_Dialog);

		// Devices listed here receive test ads. The configuration is set before initialize and
		// before any ad request.
		List<String> testDeviceIds = Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB", MY_TEST_DEVICE_ID);
		RequestConfiguration configuration =
				new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);

		// Initialize the Google Mobile Ads SDK.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		mMainAdContainer = findViewById(R.id.ad_layout);
		// Posting delays the ad until the container has been laid out, so getAdSize can read its
		// real width. The AdView is built with the application context.
		mMainAdContainer.post(new Runnable() {
			@Override
			public void run() {
				mMainAdView = new AdView(getApplicationContext());
				mMainAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				// Add the AdView to the ad container.
				mMainAdContainer.addView(mMainAdView);

				// Determine the ad size and request the ad.
				AdSize adSize = getAdSize();
				mMainAdView.setAdSize(adSize);
				AdRequest adRequest = new AdRequest.Builder().build();
				mMainAdView.loadAd(adRequest);
			}
		});
		VersionChecker.checkVersion(this, R.style.AppTheme_Dialog);
	}

	/**
	 * Converts the container width from pixels to dp for an anchored adaptive banner. For example,
	 * a 1080 px container at density 2.75 gives 392 dp once the int cast drops the fraction.
	 */
	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		float adWidthPixels = mMainAdContainer.getWidth();

		// If the ad hasn't been laid out, default to the full screen width.
		if (adWidthPixels == 0) {
			adWidthPixels = widthPixels;
		}

		int adWidth = (int) (adWidthPixels / density);

		// Get adaptive ad size and return for setting on the ad view.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}


	/** Called when leaving the activity */
	@Override
	public void onPause() {
		// The ad view may not exist yet if the posted Runnable has not run.
		if (mMainAdView != null) {
			mMainAdView.pause();
		}
		super.onPause();
	}

	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		if (mMainAdView != null) {
			mMainAdView.resume();
		}
	}

	/** Called before the activity is destroyed */
	@Override
	protected void onDestroy() {
		if (mMainAdView != null) {
			mMainAdView.destroy();
		}
		// Undoes the family registrations that initCategorie made in Tool, so the two calls
		// bracket the activity's life.
		Tool.removeFamilyMap();
		super.onDestroy();
	}

	/**
	 * Steps one page back from mCurrentPage and does nothing on the grid page; onPageSelected then
	 * refreshes the counter and buttons.
	 */
	public void displayPreviousPage(View v) {
		if (mCurrentPage == 0) {
			return;
		}
		mCurrentPage--;
		mFicheViewPager.setCurrentItem(mCurrentPage);
	}

	/**
	 * Stops at the last page, getCount() - 1, which equals the list size because page 0 is the
	 * grid.
	 */
	public void displayNextPage(View v) {
		if (mCurrentPage == mFichePagerAdapter.getCount() - 1) {
			return;
		}
		mCurrentPage++;
		mFicheViewPager.setCurrentItem(mCurrentPage);
	}

	/**
	 * Jumps to the grid without animation, from any page.
	 */
	public void displayFirstPage(View v) {
		mCurrentPage = 0;
		mFicheViewPager.setCurrentItem(mCurrentPage, false);
	}

	/**
	 * Offers the store link for this package through the system chooser; the same text goes in
	 * both the body and the subject.
	 */
	public void share(MenuItem item) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT,
		                     "Cette application est excellente ! https://play.google.com/store/apps/details?id="
		                     + getPackageName());
		shareIntent
				.putExtra(Intent.EXTRA_SUBJECT,
				          "Cette application est excellente ! https://play.google.com/store/apps/details?id=" + getPackageName());
		startActivity(Intent.createChooser(shareIntent, "Partager avec :"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on a fiche returns to the grid, and back on the grid asks for confirmation before
		// finishing. Returning true consumes the key either way, so the default back action never
		// runs for it.
		if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()) {
			if (mFicheViewPager.getCurrentItem() > 0) {
				mFicheViewPager.setCurrentItem(0);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Menu.this, R.style.AppTheme_Dialog));
				builder.setMessage(R.string.alert2)
						.setPositiveButton(R.string.oui, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								Menu.this.finish();
							}
						}).setNegativeButton(R.string.non, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The page count is the list size plus one for the grid, e.g. 12 entries give 13 pages. Pages
	 * are built fresh by FicheWrapper and removed on destroy. No state is kept, so saveState
	 * returns null and restoreState ignores its input.
	 */
	private class FichePagerAdapter extends PagerAdapter {
		public FichePagerAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return mFiche.getSize() + 1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is both added to the container and returned as the page object, which is
			// why isViewFromObject compares by identity.
			View v = mFiche.instantiateView(position);
			container.addView(v, 0);
			return v;
		}

		@Override
		public void finishUpdate(ViewGroup container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(ViewGroup container) {
		}
	}

	/**
	 * Holds the current list of entry indices and builds page views from it. Each update swaps the
	 * list and rebuilds the pager, so no page view outlives the list it was built from.
	 */
	public class FicheWrapper {
		private List<Integer> indexList;
		private int size;
		private LayoutInflater inflater;
		/**
		 * Screen height in pixels at construction. Fiche pages give the sign image a fifth of it,
		 * e.g. 1920 px gives 384 px.
		 */
		private int height;

		public FicheWrapper() {
			size = 0;
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			height = displaymetrics.heightPixels;
		}

		public void update(final String category) {
			// The list comes straight from Tool's map, and size caches its length for getCount.
			indexList = Tool.getFamilyMap().get(category);
			size = indexList.size();
			mFichePagerAdapter.notifyDataSetChanged();
			// Detaching and reattaching the adapter makes the pager drop every page it already
			// built, because the adapter's default item positions keep old views in place and they
			// would go on showing the previous list. The pager is then back on page 0 without
			// calling onPageSelected, so the current page is reset here.
			mFicheViewPager.setAdapter(null);
			mFicheViewPager.setAdapter(mFichePagerAdapter);
			mCurrentPage = 0;
		}

		/**
		 * Used by search: it does the same rebuild as update(String), then moves to firstIndice;
		 * search passes 0, the grid page.
		 */
		public void update(final List<Integer> indexList, final int firstIndice) {
			this.indexList = indexList;
			size = indexList.size();
			mFichePagerAdapter.notifyDataSetChanged();
			mFicheViewPager.setAdapter(null);
			mFicheViewPager.setAdapter(mFichePagerAdapter);
			mCurrentPage = 0;
			mFicheViewPager.setCurrentItem(firstIndice);
		}

		public int getSize() {
			return size;
		}

		public View instantiateView(final int position) {
			View fichesItem;
			// Page 0 is a grid of every entry's icon in list order.
			if (position == 0) {
				GridView gdView = new GridView(Menu.this);
				gdView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.WRAP_CONTENT));
				gdView.setGravity(Gravity.CENTER);
				gdView.setHorizontalSpacing(5);
				gdView.setNumColumns(GridView.AUTO_FIT);
				gdView.setPadding(10, 10, 10, 10);
				gdView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				gdView.setVerticalSpacing(10);
				fichesItem = gdView;
				gdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> a, View v, int p, long id) {
						// Grid cell p shows indexList[p], and pager page p + 1 shows the same
						// entry, because fiche pages are offset by one.
						mFicheViewPager.setCurrentItem(p + 1, false);
					}
				});

				// Loads every icon of the list whenever the grid page is built. getItem and
				// getItemId carry no data because the click handler needs only the position.
				class ImageAdapter extends BaseAdapter {
					private ArrayList<Drawable> mThumbs;

					public ImageAdapter() {
						mThumbs = new ArrayList<Drawable>();
						TypedArray icons = getResources().obtainTypedArray(R.array.icons);
						for (Integer x : indexList) {
							mThumbs.add(icons.getDrawable(x));
						}
						icons.recycle();
					}

					@Override
					public int getCount() {
						return mThumbs.size();
					}

					@Override
					public Object getItem(int position) {
						return null;
					}

					@Override
					public long getItemId(int position) {
						return 0;
					}

					public View getView(int position, View convertView, ViewGroup parent) {
						ImageView imageview;
						if (convertView == null) {
							imageview = new ImageView(Menu.this);
							// New cells are 300 by 300 px with a frame; recycled cells only get a
							// new drawable.
							imageview.setLayoutParams(new GridView.LayoutParams(300, 300));
							imageview.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);

						} else {
							imageview = (ImageView) convertView;
						}

						imageview.setImageDrawable(mThumbs.get(position));
						return imageview;
					}
				}

				gdView.setAdapter(new ImageAdapter());
			} else {
				// Inflated without a parent, because instantiateItem adds the page to the pager
				// itself.
				final View ficheView = inflater.inflate(R.layout.fiche_viewpager_layout, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				                                                                 height / 5);
				ImageView panneau = ficheView.findViewById(R.id.panneau);
				panneau.setLayoutParams(params);
				panneau.setScaleType(ImageView.ScaleType.FIT_CENTER);
				panneau.setPadding(40, 10, 40, 10);

				final TextView tabDescription, tabFamily, tabSubfamily, tabName;
				tabDescription = ficheView.findViewById(R.id.tab_description);
				tabFamily = ficheView.findViewById(R.id.tab_family);
				tabSubfamily = ficheView.findViewById(R.id.tab_subfamily);
				tabName = ficheView.findViewById(R.id.tab_name);

				// The tabs act on the page in view, whose position onPageSelected has stored in
				// mCurrentPage, hence mCurrentPage - 1 as the list index.
				tabDescription.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						updateView(ficheView, mCurrentPage - 1, R.id.tab_description);
					}
				});
				tabFamily.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						updateView(ficheView, mCurrentPage - 1, R.id.tab_family);
					}
				});
				tabSubfamily.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						updateView(ficheView, mCurrentPage - 1, R.id.tab_subfamily);
					}
				});
				tabName.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						updateView(ficheView, mCurrentPage - 1, R.id.tab_name);
					}
				});

				// Each new fiche starts on the description tab, showing entry indexList[position -
				// 1].
				updateView(ficheView, position - 1, R.id.tab_description);
				fichesItem = ficheView;
			}

			return fichesItem;
		}

		/**
		 * Shows entry indexList[currentFiche]: its icon, plus the text from the array chosen by
		 * selectedId. That tab's background is marked selected and the other three unselected, and
		 * any unknown id falls back to the description. It returns early while no list has been
		 * set.
		 */
		private void updateView(View ficheView, int currentFiche, int selectedId) {
			if (indexList == null) {
				return;
			}
			// index is the entry number in the resource arrays, so the same value selects both the
			// icon and the text.
			int index = indexList.get(currentFiche);
			TypedArray icons = getResources().obtainTypedArray(R.array.icons);
			((ImageView) ficheView.findViewById(R.id.panneau))
					.setImageDrawable(icons.getDrawable(index));
			icons.recycle();
			final TypedArray textArray;
			final TextView tabDescription, tabFamily, tabSubfamily, tabName;
			tabDescription = ficheView.findViewById(R.id.tab_description);
			tabFamily = ficheView.findViewById(R.id.tab_family);
			tabSubfamily = ficheView.findViewById(R.id.tab_subfamily);
			tabName = ficheView.findViewById(R.id.tab_name);

			switch (selectedId) {
				case R.id.tab_family:
					textArray = getResources().obtainTypedArray(R.array.families);
					tabDescription.setBackgroundResource(R.drawable.tab_white_not_selected);
					tabFamily.setBackgroundResource(R.drawable.tab_white_selected);
					tabSubfamily.setBackgroundResource(R.drawable.tab_white_not_selected);
					tabName.setBackgroundResource(R.drawable.tab_white_not_selected);
					break;
				case R.id.tab_subfamily:
					textArray = getResources().obtainTypedArray(R.array.subfamilies);
					tabDescription.setBackgroundResource(R.drawable.tab_white_not_selected);
					tabFamily.setBackgroundResource(R.drawable.tab_white_not_selected);
					tabSubfamily.setBackgroundResource(R.drawable.tab_white_selected);
					tabName.setBackgroundResource(R.drawable.tab_white_not_selected);
					break;
				case R.id.tab_name:
					textArray = getResources().obtainTypedArray(R.array.names);
					tabDescription.setBackgroundResource(R.drawable.tab_white_not_selected);
					tabFamily.setBackgroundResource(R.drawable.tab_white_not_selected);
					tabSubfamily.setBackgroundResource(R.drawable.tab_white_not_selected);
					tabName.setBackgroundResource(R.drawable.tab_white_selected);
					break;
				case R.id.tab_description:
				default:
					textArray = getResources().obtainTypedArray(R.array.descriptions);
					tabDescription.setBackgroundResource(R.drawable.tab_white_selected);
					tabFamily.setBackgroundResource(R.drawable.tab_white_not_selected);
					tabSubfamily.setBackgroundResource(R.drawable.tab_white_not_selected);
					tabName.setBackgroundResource(R.drawable.tab_white_not_selected);
					break;
			}
			((TextView) ficheView.findViewById(R.id.shown_tv)).setText(textArray.getString(index));
			textArray.recycle();
		}
	}
}
