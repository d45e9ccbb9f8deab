package androidx.databinding;

/**
 * Holds the app's binding adapters; the app declares none.
 */
public interface DataBindingComponent {
}
