/* Stand-in for the custom view manager's result: the table model of the view's rows. */
package com.adventnet.customview;

import java.io.Serializable;

public class ViewData implements Serializable {
    private final Object model;

    public ViewData(Object model) {
        this.model = model;
    }

    public Object getModel() {
        return model;
    }
}
