/*
 * Turns logged objects into text for log4j; a SecureLogMessage gives its unsecure text only when
 * showInsecureMessage is on, otherwise toString is used.
 */
package com.belberen.moca.server.log.render;

import org.apache.log4j.or.ObjectRenderer;

public class SecureInformationRenderer implements ObjectRenderer {
    
    public boolean getShowInsecureMessage() {
        return this.showInsecureMessage;
    }
    
    public void setShowInsecureMessage(boolean show) {
        this.showInsecureMessage = show;
    }
    
    @Override
    public String doRender(Object o) {
        if (o instanceof SecureLogMessage && this.showInsecureMessage) {
            SecureLogMessage slm = (SecureLogMessage)o;
            return slm.getUnsecureMessage();
        }
        else {
            return o.toString();
        }
    }
    
    /**
     * Off by default, so secure messages show their toString form until the setter is called.
     */
    private boolean showInsecureMessage = false;

}
