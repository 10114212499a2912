/*
 * Hosts one child fragment inside a FragmentContainerView and lets callers set that child or run a
 * block whether or not an activity is attached yet. setFragment stores the child and swaps it in
 * at once when attached, otherwise onCreateView installs it after inflating. setOnActivityCreated
 * runs the block immediately when attached, or keeps it until onActivityCreated runs it once and
 * clears it.
 */
package br.com.raldazo.taxifonedriver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;

import br.com.raldazo.taxifonedriver.R;

import com.annimon.stream.function.Consumer;

public class ContainerFragment extends Fragment {

    private static final String TAG = "ContainerFragment";

    private Fragment currentFragment;
    private FragmentContainerView fragmentContainerView;
    private Consumer<ContainerFragment> onActivityCreated;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_fragment, container, false);

        fragmentContainerView = view.findViewById(R.id.fragmentContainerView);

        // A child set before the view existed is committed here, once the container is available.
        if (currentFragment != null) {
            replaceFragment(currentFragment);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (onActivityCreated != null) {
            onActivityCreated.accept(this);
            // Cleared after use so the block runs only once even if onActivityCreated is called
            // again.
            onActivityCreated = null;
        }
    }

    public void setFragment(Fragment fragment) {
        currentFragment = fragment;

        if (getActivity() != null) {
            replaceFragment(currentFragment);
        }
    }

    private void replaceFragment(Fragment fragment) {
        getChildFragmentManager()
            .beginTransaction()
            .replace(R.id.fragmentContainerView, fragment)
            .commit();
    }

    public void setOnActivityCreated(Consumer<ContainerFragment> block) {
        if (getActivity() != null) {
            block.accept(this);
        } else {
            onActivityCreated = block;
        }
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

}
