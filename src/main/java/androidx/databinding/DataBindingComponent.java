package androidx.databinding;

/**
 * What the data binding compiler generates for a module: the component passed to every binding.
 * The bindings here call only static binding adapters, so it declares nothing.
 */
public interface DataBindingComponent {
}
