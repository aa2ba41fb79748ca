/*
 * Shows one product as a carousel page: an image whose loading indicator is hidden once the load
 * finishes, and a tap area that passes the product to a click listener. The product travels in the
 * fragment arguments, wrapped in a SerializableHolder under "page_data", and is unwrapped in
 * onCreate. Pages must therefore be created through newInstance. When the page resumes inside an
 * OffersAndExtrasFragment, campaign products are reported as viewed to the parent's
 * HighlightsViewModel.
 */
package com.ixvoza.mCare.ui.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.model.MediaCacheEntry;
import com.ixvoza.mCare.model.NbaCampaignProductItem;
import com.ixvoza.mCare.model.ProductInfo;
import com.ixvoza.mCare.ui.fragments.OffersAndExtrasFragment;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.ui.helpers.OffersAndExtrasAdapter;
import com.ixvoza.mCare.ui.models.HighlightsViewModel;
import com.ixvoza.mCare.utils.SerializableHolder;

public class OffersAndExtrasHighlightsCarouselPageFragment extends Fragment {
    private ProductInfo pageData;
    /**
     * The listener is a plain field and not part of the arguments. A page recreated from its
     * arguments has no listener until setClickListener is called again, and until then the null
     * check below ignores clicks.
     */
    private OffersAndExtrasAdapter.ItemListener<ProductInfo> clickListener;

    private TaskGroup disposables = new TaskGroup();

    public static OffersAndExtrasHighlightsCarouselPageFragment newInstance(ProductInfo productInfo) {
        OffersAndExtrasHighlightsCarouselPageFragment fragment = new OffersAndExtrasHighlightsCarouselPageFragment();
        Bundle b = new Bundle();
        b.putSerializable("page_data", new SerializableHolder<>(productInfo));
        fragment.setArguments(b);
        return fragment;
    }

    public void setClickListener(final OffersAndExtrasAdapter.ItemListener<ProductInfo> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the arguments hold a SerializableHolder under "page_data"; a page built without
        // newInstance fails here with a null or cast error.
        this.pageData = ((SerializableHolder<ProductInfo>) getArguments().getSerializable("page_data")).getValue();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_addons_offers_carousel_image_page, container, false);

        final ImageView imageView = (ImageView) root.findViewById(R.id.fragment_addons_offers_carousel_image_page_iv);

        final View loader = root.findViewById(R.id.fragment_addons_offers_carousel_image_page_loader);

        ImageLoader imageLoader = ImageLoader.with(getContext(), Session.getInstance());
        imageLoader.loadDeprecated(pageData.getImageUrl()).into(imageView, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onResult(boolean result, MediaCacheEntry entry) {
                // The result flag is ignored, so the loader is hidden after a failed load as well
                // as after a successful one.
                loader.setVisibility(View.INVISIBLE);
            }
        });

        final View clicker = root.findViewById(R.id.fragment_addons_offers_carousel_image_page_clicker);
        clicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(pageData);
                }
            }
        });
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.cancelAll();
    }

    @Override
    public void onResume() {
        super.onResume();

        // report the shown campaign product to the parent's view model
        if (getParentFragment() instanceof OffersAndExtrasFragment) {
            if (pageData instanceof NbaCampaignProductItem) {
                // The view model is obtained for the parent fragment, so every page of the
                // carousel reports into the same instance. This runs on every resume, so the same
                // product can be marked more than once.
                org.koin.android.compat.ViewModelCompat.getViewModel(getParentFragment(), HighlightsViewModel.class).markViewed(((NbaCampaignProductItem) pageData).getNbaCampaignProduct());
            }
        }

    }

}
