/*
 * Exposes search-index administration as HTTP GET endpoints under /index. Each endpoint hands off
 * directly to a static IndexService method and returns that method's result as the response body,
 * which Spring serializes. The controller keeps no state of its own, so calls can come in any
 * order.
 */
package com.belberen.moca.common.search.hibernate;

import com.belberen.moca.common.search.IndexHistory;
import com.belberen.moca.common.search.IndexService;
import com.belberen.moca.common.search.ScheduledIndexStatus;
import com.belberen.moca.common.service.exception.ServiceSaveException;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Spring controller for administration and management of the
 * search index
 */
@Controller
public class IndexController {

    /**
     * ClassNotFoundException and ServiceSaveException thrown by IndexService.rebuild are not
     * caught here, so they pass on to Spring's exception handling.
     */
    @RequestMapping(value = "/index/rebuild", method = RequestMethod.GET)
    @ResponseBody
    public List<Map<String, String>> rebuild() throws ClassNotFoundException, ServiceSaveException {
        return IndexService.rebuild();
    }

    @RequestMapping(value = "/index/status", method = RequestMethod.GET)
    @ResponseBody
    public List<IndexHistory> status() {
        return IndexService.getStatus();
    }

    /**
     * Spring converts the {delay} path segment to a long before this method runs, so
     * /index/schedule/30 passes 30. A non-numeric segment fails binding and never reaches
     * IndexService.
     */
    @RequestMapping(value = "/index/schedule/{delay}", method = RequestMethod.GET)
    @ResponseBody
    public ScheduledIndexStatus schedule(@PathVariable("delay") long delay) {
        return IndexService.schedule(delay);
    }
    
    @RequestMapping(value = "/index/shutdown", method = RequestMethod.GET)
    @ResponseBody
    public ScheduledIndexStatus shutdown() {
        return IndexService.shutdown();
    }
    
    @RequestMapping(value = "/index/scheduleStatus", method = RequestMethod.GET)
    @ResponseBody
    public ScheduledIndexStatus scheduleStatus() {
        return IndexService.getSchedule();
    }
}
