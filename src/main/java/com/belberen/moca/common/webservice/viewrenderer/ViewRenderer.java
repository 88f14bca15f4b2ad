package com.belberen.moca.common.webservice.viewrenderer;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.BeanUtils;

public class ViewRenderer {

    private ObjectMapper _objectMapper;

    /**
     * Method that will render passed in base object to view object.
     * 
     * @param <BaseType> type of the base record to render
     * @param <ViewType> type that is the view of the type of the record
     * @param base base object to render
     * 
     * @param view the view object to render into. This object must already be instantiated.
     * @return view object to render into.
     */
    public <BaseType, ViewType> ViewType render(BaseType base,
            ViewRenderable<BaseType, ViewType> view) {
        // Matching bean properties are copied first, then the view fills in the rest, so
        // renderView can override copied values.
        BeanUtils.copyProperties(base, view);
        return view.renderView(base);
    }

    /**
     * Method that will render passed in view object to base object.
     * 
     * @param <BaseType> base type that is being represented by the view.
     * @param <ViewType> view type that will be rendered to the base type.
     * @param view view object that will be rendered to base object
     * @param base base object to hydrate into. The base object must already be instantiated.
     * @return base object with view object rendered.
     */
    public <BaseType, ViewType> BaseType render(
            ViewRenderable<BaseType, ViewType> view, BaseType base) {
        // Same order in reverse: shared properties are copied, then renderBase adjusts the base
        // object.
        BeanUtils.copyProperties(view, base);
        return view.renderBase(base);
    }

    public void setObjectMapper(ObjectMapper objectMapper) {
        this._objectMapper = objectMapper;
    }

}
