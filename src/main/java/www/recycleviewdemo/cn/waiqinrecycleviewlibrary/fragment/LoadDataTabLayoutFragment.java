/*
 * Prepares a given fragment subclass for use by storing its arguments and making it its own data
 * loader and layout listener.
 */
package www.recycleviewdemo.cn.waiqinrecycleviewlibrary.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class LoadDataTabLayoutFragment extends TabLayoutLazyFragment implements TabLayoutLazyFragment.LoadDataInterface, TabLayoutLazyFragment.OnlayoutCreatedListenor {
    public static LoadDataTabLayoutFragment newInstance(@NonNull LoadDataTabLayoutFragment fragment, @NonNull String param1, @Nullable String param2) {
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        if(param2!=null){
            args.putString(ARG_PARAM2, param2);
        }
        fragment.setArguments(args);
        // Registering both roles here, before the view is built, lets onCreateView attach the pull
        // listener and the adapter.
        fragment.setLoadDataInterface(fragment);
        fragment.setOnlayoutCreatedListenor(fragment);
        return fragment;
    }
}
