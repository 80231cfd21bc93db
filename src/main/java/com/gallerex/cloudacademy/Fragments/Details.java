/*
 * Shows the student's details in two tabs after fetching them from the server. onCreateView sets
 * the host's title and sends an encrypted "StudentDetails" request. onResponse keeps the first
 * object of the reply's data array, and setDataToFragment passes it as a JSON string to both child
 * pages. onDestroyView closes any open dialog and removes the child pages.
 */
package com.gallerex.cloudacademy.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gallerex.cloudacademy.Activity.DashboardActivity;
import com.gallerex.cloudacademy.Adapter.ViewPagerAdapter;
import com.gallerex.cloudacademy.Networking.APIClient;
import com.gallerex.cloudacademy.R;
import com.gallerex.cloudacademy.Utils.EncryptDecrypt;
import com.gallerex.cloudacademy.Utils.PrefManager;
import com.gallerex.cloudacademy.Utils.Utilities;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Details extends Fragment implements APIClient.OnResponse
{
    private TabLayout tabsLayout;
    private ViewPager vPager;
    ViewPagerAdapter vPagerAdapter;
    PrefManager prefManager;
    APIClient apiClient;
    Utilities utilities;
    /**
     * First element of the reply's data array; null until a successful reply.
     */
    JSONObject details;
    ProgressDialog mPogressDialog;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient=new APIClient(getContext());
        // onResponse is registered as the reply listener before onCreateView can send any request.
        apiClient.setOnResponse(this);
        prefManager=new PrefManager(getContext());
        utilities=new Utilities(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details, container, false);
        initViews(view);
        ((DashboardActivity)getActivity()).setTitleAndSubtitle(getString(R.string.title_details),prefManager.getStudentName()+", "+prefManager.getInstituteName());
        // Sent on every view creation, so returning to this screen fetches the details again.
        getDetails();
        return view ;
    }
    public void initViews(View view) {
        vPager =  view.findViewById(R.id.vPager);
        tabsLayout =  view.findViewById(R.id.tabsLayout);
    }
    /**
     * Sends the student and institute ids, each encrypted. Shows a dialog the user cannot dismiss;
     * onResponse or onDestroyView closes it.
     */
    public void getDetails()
    {
        if(Utilities.isNetworkAvailable(getContext())){
            HashMap<String,String> postParam=new HashMap<String,String>();
            postParam.put("student_id",EncryptDecrypt.aesEnc_CBC(prefManager.getStudentID()));
            postParam.put("cmpId",EncryptDecrypt.aesEnc_CBC(prefManager.getInstituteId()));
            apiClient.callPostRequest(postParam,"StudentDetails");
            mPogressDialog = new ProgressDialog(getActivity());
            mPogressDialog.setMessage(getString(R.string.please_wait_loading)); mPogressDialog.setCanceledOnTouchOutside(false);
            mPogressDialog.setCancelable(false);
            mPogressDialog.show();
        }else {
            utilities.showToast(getString(R.string.noInternet));
        }
    }
    @Override
    public void onResponse(boolean status, String from, JSONObject jsonObject) {
        // Logs the whole reply at error level under a fixed tag.
        Log.e("JSONOBJECT_",""+jsonObject);
        if(mPogressDialog!=null)
            mPogressDialog.dismiss();
        // A reply that comes after the fragment has left its activity has no screen to fill.
        if(!isAdded())
            return;
        if(from.equalsIgnoreCase("StudentDetails")){
            try{
                if(status){
                    // The status field is read as a string and compared with "true" and "false",
                    // ignoring case. Any other value gives the generic error toast.
                    if(jsonObject.getString("status").equalsIgnoreCase("true"))
                    {
                        // Only the first object of data is used; an empty array throws and lands
                        // in the catch.
                        details=jsonObject.getJSONArray("data").getJSONObject(0);
                        setDataToFragment();
                    }else if(jsonObject.getString("status").equalsIgnoreCase("false")){
                        if(jsonObject.getString("message").equalsIgnoreCase(getString(R.string.new_session)))
                        {
                            utilities.sessionClosedExitApp(getActivity());
                        }
                        else
                        utilities.showToast(jsonObject.getString("message"));
                    }else {
                        utilities.showToast(getString(R.string.someError));
                    }
                }else {
                    utilities.showToast(getString(R.string.someError));
                }
            }catch (Exception e){
                utilities.showToast(getString(R.string.someError));
            }
        }
    }

    /**
     * Both child pages receive the same bundle, holding the details as one JSON string under
     * "details". StudentDetails is added first and InstituteDetails second. Any failure here shows
     * the generic error toast instead of the tabs.
     */
    public void setDataToFragment() {
        try{
            Bundle bundle = new Bundle();
            bundle.putString("details",details.toString());
            // specify an adapter
            String[] tabList = getResources().getStringArray(R.array.tabs_array_details);
            vPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), tabList);
            StudentDetails studdent=new StudentDetails();
            studdent.setArguments(bundle);
            vPagerAdapter.addFragment(studdent);
            InstituteDetails inst=new InstituteDetails();
            inst.setArguments(bundle);
            vPagerAdapter.addFragment(inst);
            vPager.setAdapter(vPagerAdapter);
            tabsLayout.setupWithViewPager(vPager);
        }
        catch (Exception e){
            utilities.showToast(getString(R.string.someError));
        }
    }

    @Override
    public void onDestroyView() {
        if(mPogressDialog!=null)
            mPogressDialog.dismiss();
        // Removes the child pages so a later view does not find the old ones in the child fragment
        // manager. commitAllowingStateLoss lets the removal commit even after state has been
        // saved.
        List<Fragment> allFragments = getChildFragmentManager().getFragments();
        if(allFragments != null){
            for(Fragment frag: allFragments){
                getChildFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
            }
        }
        super.onDestroyView();
    }
}
