/*
 * Stand-in for the Android support library's Fragment (support-v4), which no registry here
 * serves: the platform Fragment does the work and calls each hook at its point of the life cycle.
 */
package android.support.v4.b;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class l extends Fragment {

    /** Makes the fragment's view. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Attached to its host. */
    public void a(Context context) {
    }

    /** Its view has been made. */
    public void a(View view, Bundle savedInstanceState) {
    }

    /** Created. */
    public void d(Bundle savedInstanceState) {
    }

    /** Its activity has been created. */
    public void f(Bundle savedInstanceState) {
    }

    /** Saves its state. */
    public void h(Bundle outState) {
    }

    /** Resumed. */
    public void k() {
    }

    /** Detached from its host. */
    public void q() {
    }

    public Bundle b() {
        return getArguments();
    }

    public void b(Bundle arguments) {
        setArguments(arguments);
    }

    /** The host activity. */
    public Context c() {
        return getActivity();
    }

    public Resources d() {
        return getResources();
    }

    /** The manager this fragment is in. */
    public FragmentManager e() {
        return new FragmentManager(getFragmentManager());
    }

    /** The manager of this fragment's own child fragments. */
    public FragmentManager f() {
        return new FragmentManager(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        a(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        f(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        h(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        k();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        q();
    }
}
