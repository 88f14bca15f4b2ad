package com.belberen.moca.common.webservice.viewrenderer;

/**
 * Interface to implement on view classes that can render their contents to and from base objects.
 *
 * @param <BaseType> base class this can map to and from
 * @param <ViewType> view class the base class should map to and from
 */
public interface ViewRenderable<BaseType, ViewType> {
    /**
     * Method that will render the base object to this view
     * 
     * @param base base object that represents this view
     * @return rendered view
     */
    public ViewType renderView(BaseType base);

    /**
     * Method that will render this view to the base object
     * 
     * @param base base object to render into.
     * @return rendered base object.
     */
    public BaseType renderBase(BaseType base);
}
