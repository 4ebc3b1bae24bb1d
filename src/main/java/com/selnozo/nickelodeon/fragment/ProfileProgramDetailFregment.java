/*
 * Shows eleven fixed learning criteria as list rows, each with a title, a description and a rating
 * of up to three tappable dots. The titles and descriptions come from string resources, and a
 * matching list of key names gives each row index its key. The ratings live in a map of key to dot
 * count that is taken from the profile the host provides, or filled with one dot per key when the
 * profile has none. A dot tap changes the map through setCritere and then redraws that row's dots
 * from the stored value. Focus is passed from the row to its dots for non-touch navigation.
 */
package com.selnozo.nickelodeon.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.activity.ProfileEditActivity;
import com.selnozo.nickelodeon.model.Profile;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ProfileProgramDetailFregment extends Fragment {
	public static final String TAG = ProfileProgramDetailFregment.class.getSimpleName();

	public static final String ExistingProgramJsonIntentExtraKey = "existingProgramJsonKey";


	private ListView mListView;
	/**
	 * Key names kept index for index with mCriteres, so position i links critere(i+1) to the i-th
	 * key.
	 */
	private List<String> mCriteresName;
	private List<Map<String, String>> mCriteres;
	private Activity mAct;
	/**
	 * Criterion key to dot count, stored as a decimal string from "0" to "3".
	 */
	private Map<String, String> mExistingProgram;
	private ProgramAdapter mAdapter;
	private Profile mProfile;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mAct = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a ProfileEditActivity, and onViewCreated calls the profile without a
		// null check, so it must be non-null here.
		this.mProfile = ((ProfileEditActivity)getActivity()).getProfile();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.profile_program_detail_tab_1_fregment,container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mListView = (ListView) view.findViewById(R.id.listView1);
		// Must run before initExistingProgram, which reads mCriteresName.
		initCriteres();
		this.mExistingProgram = this.mProfile.getProfileProgramDetailed();
		// A profile without a detailed program starts with the defaults from initExistingProgram.
		if (this.mExistingProgram == null) {
			initExistingProgram();
		}
		// The close control may be missing from the layout. It hides the criterion detail and
		// shows the list again, finding both views through the activity.
		View close = view.findViewById(R.id.critereClose);
		if (close != null) {
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ProfileProgramDetailFregment.this.mAct
							.findViewById(R.id.listView1).setVisibility(View.VISIBLE);
					ProfileProgramDetailFregment.this.mAct
							.findViewById(R.id.critereDetail)
							.setVisibility(View.GONE);
				}
			});
		}
		this.mAdapter = new ProgramAdapter();
		this.mListView.setAdapter(this.mAdapter);

		// The list itself does not take focus; focus goes to the selected row and then on to its
		// children.
		this.mListView.setFocusable(false);
		this.mListView
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						view.requestFocus();
						parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
						((ViewGroup) view)
								.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
	
	}


	/**
	 * initialise les critéres existants
	 */
	private void initCriteres() {
		// Eleven entries, each a map with "title" and "description", in display order.
		mCriteres = new LinkedList<Map<String, String>>();
		Map<String, String> critere1 = new HashMap<String, String>();
		critere1.put("title", getResources().getString(R.string.critere1_title));
		critere1.put("description",
				getResources().getString(R.string.critere1_description));
		mCriteres.add(critere1);

		Map<String, String> critere2 = new HashMap<String, String>();
		critere2.put("title", getResources().getString(R.string.critere2_title));
		critere2.put("description",
				getResources().getString(R.string.critere2_description));
		mCriteres.add(critere2);

		Map<String, String> critere3 = new HashMap<String, String>();
		critere3.put("title", getResources().getString(R.string.critere3_title));
		critere3.put("description",
				getResources().getString(R.string.critere3_description));
		mCriteres.add(critere3);

		Map<String, String> critere4 = new HashMap<String, String>();
		critere4.put("title", getResources().getString(R.string.critere4_title));
		critere4.put("description",
				getResources().getString(R.string.critere4_description));
		mCriteres.add(critere4);

		Map<String, String> critere5 = new HashMap<String, String>();
		critere5.put("title", getResources().getString(R.string.critere5_title));
		critere5.put("description",
				getResources().getString(R.string.critere5_description));
		mCriteres.add(critere5);

		Map<String, String> critere6 = new HashMap<String, String>();
		critere6.put("title", getResources().getString(R.string.critere6_title));
		critere6.put("description",
				getResources().getString(R.string.critere6_description));
		mCriteres.add(critere6);

		Map<String, String> critere7 = new HashMap<String, String>();
		critere7.put("title", getResources().getString(R.string.critere7_title));
		critere7.put("description",
				getResources().getString(R.string.critere7_description));
		mCriteres.add(critere7);

		Map<String, String> critere8 = new HashMap<String, String>();
		critere8.put("title", getResources().getString(R.string.critere8_title));
		critere8.put("description",
				getResources().getString(R.string.critere8_description));
		mCriteres.add(critere8);

		Map<String, String> critere9 = new HashMap<String, String>();
		critere9.put("title", getResources().getString(R.string.critere9_title));
		critere9.put("description",
				getResources().getString(R.string.critere9_description));
		mCriteres.add(critere9);

		Map<String, String> critere10 = new HashMap<String, String>();
		critere10.put("title",
				getResources().getString(R.string.critere10_title));
		critere10.put("description",
				getResources().getString(R.string.critere10_description));
		mCriteres.add(critere10);

		Map<String, String> critere11 = new HashMap<String, String>();
		critere11.put("title",
				getResources().getString(R.string.critere11_title));
		critere11.put("description",
				getResources().getString(R.string.critere11_description));
		mCriteres.add(critere11);

		// The order must match mCriteres, because adapter positions index both lists.
		mCriteresName = new LinkedList<String>();
		mCriteresName.add("problem_solving");
		mCriteresName.add("memorize");
		mCriteresName.add("count");
		mCriteresName.add("reason_analyse");
		mCriteresName.add("learn");
		mCriteresName.add("initiative");
		mCriteresName.add("respect");
		mCriteresName.add("friendship");
		mCriteresName.add("sciences");
		mCriteresName.add("cultures");
		mCriteresName.add("languages");
	}

	private void initExistingProgram() {
		this.mExistingProgram = new HashMap<String, String>();
		// Every criterion starts at one dot.
		for (int i = 0; i < this.mCriteresName.size(); i++)
			this.mExistingProgram.put(this.mCriteresName.get(i), "1");

	}

	/**
	 * Permet de sauvegardé les modifications éffectué dans l'ongblet programme
	 * détaillé
	 */
	private void setCritere(int value, int position) {
		// Tapping the current value steps down one dot but not below 1; any other value replaces
		// it. For example, stored 3 and value 3 gives 2, stored 1 and value 1 stays 1, and stored
		// 1 and value 0 gives 0.
		int dot = Integer.valueOf(this.mExistingProgram
				.get(this.mCriteresName.get(position)));
		if (dot == value) {
			dot = Math.max(1, dot - 1);
		} else {
			dot = value;
		}
		this.mExistingProgram
				.put(this.mCriteresName.get(position), Integer.toString(dot));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}

	private class ProgramAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row per criterion.
			return mCriteres.size();
		}

		@Override
		public Object getItem(int position) {
			return mCriteres.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated and their child views cached in a ViewHolder tag; recycled
			// rows reuse that cache.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mAct).inflate(
						R.layout.profile_program_detail_cell_tab_1, null);
				holder.description = (TextView) convertView
						.findViewById(R.id.fontTextView2);
				holder.dot1 = (View) convertView.findViewById(R.id.dot1);
				holder.dot2 = (View) convertView.findViewById(R.id.dot2);
				holder.dot3 = (View) convertView.findViewById(R.id.dot3);
				holder.fontTextView1 = (TextView) convertView
						.findViewById(R.id.fontTextView1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Even positions get a white background and odd ones grey, so rows alternate.
			if (position % 2 == 0)
				convertView
						.setBackgroundColor(getResources().getColor(android.R.color.white));
			else
				convertView.setBackgroundColor(getResources().getColor(
						R.color.grey_background));
			convertView.setFocusable(true);
			final View dot1 = holder.dot1;
			final View dot2 = holder.dot2;
			final View dot3 = holder.dot3;
			// A new listener is built on each bind, capturing the current position, so a recycled
			// row always edits the criterion it now shows.
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					int nbDot = Integer.valueOf(mExistingProgram
							.get(mCriteresName.get(position)));
					int value = 0;
					// On a row at one dot, dot1 sends 0 and clears the row; otherwise dot1 sends
					// 1. For example, tapping dot1 on a row with 1 dot stores 0, and tapping it
					// again stores 1.
					if (v == dot1)
						value = nbDot == 1 ? 0 : 1;
					else if (v == dot2)
						value = 2;
					else if (v == dot3)
						value = 3;
					setCritere(value, position);
					// show the value actually stored, which may differ after a toggle
					initViewBg(Integer.valueOf(mExistingProgram
							.get(mCriteresName.get(position))), dot1, dot2, dot3);
				}
			};
			dot1.setOnClickListener(listener);
			dot2.setOnClickListener(listener);
			dot3.setOnClickListener(listener);
			// When the row gains focus, the focus moves to dot3 so the dots can be reached by key
			// navigation.
			convertView.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus)
						dot3.requestFocus();
				}
			});
			if (holder.description != null) {
				holder.description.setText(mCriteres.get(position).get(
						"description"));
				holder.description.setFocusable(false);
			}

			// Every key in mCriteresName must map to a numeric string, or Integer.valueOf throws.
			int nbDot = Integer.valueOf(mExistingProgram.get(mCriteresName
					.get(position)));
			initViewBg(nbDot, holder.dot1, holder.dot2, holder.dot3);
			holder.fontTextView1.setText(mCriteres.get(position).get("title"));
			holder.fontTextView1.setFocusable(false);
			return convertView;
		}

		/**
		 * Caches one row's child views so they are not looked up again on each bind.
		 */
		class ViewHolder {
			View help;

			TextView description, fontTextView1;

			View dot1, dot2, dot3;
		}

		/**
		 * Change la couleur du fond du point
		 */
		private void initViewBg(int nbDot, View dot1, View dot2, View dot3) {
			// Dots light up to the count: 3 or more lights all three, 2 the first two, 1 the
			// first, and 0 or less none.
			if (nbDot >= 3) {
				dot1.setSelected(true);
				dot2.setSelected(true);
				dot3.setSelected(true);
				dot1.setBackgroundResource(R.drawable.program_cell_dot_selected_selector);
				dot2.setBackgroundResource(R.drawable.program_cell_dot_selected_selector);
				dot3.setBackgroundResource(R.drawable.program_cell_dot_selected_selector);
			} else if (nbDot >= 2) {
				dot1.setSelected(true);
				dot2.setSelected(true);
				dot3.setSelected(false);
				dot1.setBackgroundResource(R.drawable.program_cell_dot_selected_selector);
				dot2.setBackgroundResource(R.drawable.program_cell_dot_selected_selector);
				dot3.setBackgroundResource(R.drawable.program_cell_dot_selector);
			} else if (nbDot >= 1) {
				dot1.setSelected(true);
				dot2.setSelected(false);
				dot3.setSelected(false);
				dot1.setBackgroundResource(R.drawable.program_cell_dot_selected_selector);
				dot2.setBackgroundResource(R.drawable.program_cell_dot_selector);
				dot3.setBackgroundResource(R.drawable.program_cell_dot_selector);
			} else {
				dot1.setSelected(false);
				dot2.setSelected(false);
				dot3.setSelected(false);
				dot1.setBackgroundResource(R.drawable.program_cell_dot_selector);
				dot2.setBackgroundResource(R.drawable.program_cell_dot_selector);
				dot3.setBackgroundResource(R.drawable.program_cell_dot_selector);
			}
		}
	}

}
