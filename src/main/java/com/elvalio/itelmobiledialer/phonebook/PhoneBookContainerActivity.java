/*
 * Activity that hosts the phone book. It adds the list fragment on first creation and shows
 * contact details either in a details fragment already in the layout or by replacing the list and
 * pushing a back-stack entry. A back press first hides an open options panel, then pops the
 * details page, and otherwise goes to the parent RootActivity's onChildBackPressed.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

public class PhoneBookContainerActivity extends FragmentActivity implements DetailsRequestListener {

	private PhoneBookFrargment phonebookfragment;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_book_container);

		if(findViewById(R.id.fragment_container) != null){
			// On recreation the fragment manager restores the fragment it already held, so adding
			// another would stack a duplicate.
			if(savedInstanceState != null){
				return;
			}
			phonebookfragment = new PhoneBookFrargment();
			phonebookfragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, 
					phonebookfragment).commit();
		}else{
			findViewById(R.id.title).setVisibility(View.GONE); 
		}
	}

	@Override
	public final void showDetails(Bundle contactDetails) {

		ShowDetailsFragment fragmentDetails = (ShowDetailsFragment)
				getSupportFragmentManager().findFragmentById(
						R.id.showdetails_fragment);

		// A details fragment found by id is part of the layout and is refreshed in place.
		// Otherwise a new one replaces the list, tagged so that onBackPressed can find it.
		if (fragmentDetails != null) {
			fragmentDetails.updateDetails(contactDetails);
		} else {
			fragmentDetails = new ShowDetailsFragment();
			fragmentDetails.setArguments(contactDetails);
			FragmentTransaction fragmentTransaction =  getSupportFragmentManager().beginTransaction();

			fragmentTransaction.replace(R.id.fragment_container,
					fragmentDetails, "showDetailsFragment");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onBackPressed() {
		// True when details are on screen, either as the layout fragment or as the tagged one
		// added by showDetails.
		boolean flag = getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null || getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null;
		
		if(!flag){
			RootActivity re =(RootActivity) getParent();
			re.onChildBackPressed();
		}else{
			final View showOptLayout = findViewById(R.id.show_options_layout);
			
			ListView phone_number = (ListView) findViewById(R.id.phoneno);
			if(showOptLayout != null && showOptLayout.getVisibility() ==  View.VISIBLE){
				showOptLayout.setVisibility(View.GONE);
				phone_number.setClickable(true);
			}else if(showOptLayout != null){
				// Default back handling pops any back-stack entry, such as the one showDetails
				// adds.
				super.onBackPressed();
			}else{
				RootActivity re =(RootActivity) getParent();
				re.onChildBackPressed();
			}
		}
	}
	
	/**
	 * Follows the same steps as onBackPressed for the details case but never defers to the parent.
	 * With no details or no options panel it does nothing, and super.onBackPressed bypasses this
	 * class's override.
	 */
	public final void  handleBackNavigation(){
		boolean flag = getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null || getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null;
		
		if(flag){
			
			final View showOptLayout = findViewById(R.id.show_options_layout);
			
			ListView phone_number = (ListView) findViewById(R.id.phoneno);
			if(showOptLayout != null){
				if(showOptLayout.getVisibility() ==  View.VISIBLE){
					showOptLayout.setVisibility(View.GONE);
					phone_number.setClickable(true);
				}else{
					super.onBackPressed();
				}
			}
		}
	}
}
