/*
 * The common bindable base type for list items.
 */
package mao.filebrowses.ui.items;

public abstract class BaseItem extends androidx.databinding.BaseObservable {
}
