/*
 * Shows one intro page by setting one of four raw GIF resources as the background of a
 * GifImageView, chosen by the page position.
 */
package cn.quavero.cubinote.guidepage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.quavero.cubinote.R;

import pl.droidsonroids.gif.GifImageView;

public class ImageFragment extends Fragment
{
    int position;
    private int[] ids={R.raw.guide_1,R.raw.guide_2,R.raw.guide_3,R.raw.guide_4};

    public ImageFragment() {
    }

    public ImageFragment(int position) {
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_layout, null);

        GifImageView gif  = (GifImageView) view.findViewById(R.id.gif_view);
        Bundle bundle = getArguments();
        // The position from the arguments bundle overrides any constructor value, so arguments
        // with a position from 0 to 3 must be set before the view is created, as GuidePagerAdapter
        // does.
        position = bundle.getInt("position");
        gif.setBackgroundResource(ids[position]);
        return view;
    }
}
