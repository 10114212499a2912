package androidx.databinding;

/**
 * The app's binding component, as the data-binding compiler generates it. The app's layouts use
 * only static binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
