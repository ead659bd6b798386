/*
 * Shows one channel's module collection. A channel given to the constructor is also stored in the
 * fragment arguments. onCreateView reads it back from there and hands it to the collection view.
 */
package com.eltevel.tv.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltevel.tv.R;
import com.eltevel.tv.ui.IYoukuChannelVideoCollection;
import com.eltevel.vo.YoukuChannelVidoes;

public class ModulesFragment extends Fragment {

    protected final static String TAG = ModulesFragment.class.getSimpleName();

    private static final String ARG_CHANNEL = "channel";

    protected YoukuChannelVidoes mChannel;
    private IYoukuChannelVideoCollection mBoxCollection;

    public ModulesFragment(){
    }

    public ModulesFragment(YoukuChannelVidoes channel){
        super();
        mChannel = channel;
        // kept in the arguments too, which a fragment rebuilt by its no-argument constructor gets back
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_CHANNEL, channel);
        setArguments(arguments);
        Log.d(TAG, "channel: "+mChannel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout_ attributes on the inflated root view are not applied.
        View view = inflater.inflate(R.layout.fragment_modules, null);
        mBoxCollection = (IYoukuChannelVideoCollection) view.findViewById(R.id.module_collection);
        // When arguments exist they replace the field; a fragment built without a channel passes
        // null to setChannel.
        if (getArguments() != null) {
            mChannel = (YoukuChannelVidoes) getArguments().getSerializable(ARG_CHANNEL);
        }
        mBoxCollection.setChannel(mChannel);
        return view;
    }

}
