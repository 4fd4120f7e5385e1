// Stand-in for a fragment record of androidx.fragment (not served); the app calls none of its members.
package androidx.fragment.app;

public class FragmentRecord {
}
