/*
 * Lets a view hold a model object of type T and fill itself from it.
 */
package com.training.custom.view;

public interface AdjustableModelView<T> {
	T getModel();
	void setModel(T model);
}
