package com.vmware.sdkclient.utils;

import com.vmware.sdkclient.exceptions.AssertException;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The assert class is used to perform assertions   
 * 
 */
public class Assert {

    private static final Logger logger = LoggerFactory.getLogger(Assert.class);

    /**
     * Verifies whether the given object is null or not
     * 
     * @param obj          object to be verified    
     * @param successMsg   message to be logged on success    
     * @param errMsg       exception message to be thrown    
     */
    public static void assertNotNull(Object obj, String successMsg, String errMsg) {
        // The success message is logged at info level only when the assertion holds and the
        // message is not null.
        assertTrue(obj != null, successMsg, errMsg);
    }
    
    public static void assertNotNull(Object obj, String errMsg) {
       assertTrue(obj != null, errMsg);
    }
    
    /**
     * Verifies whether the given value is not empty 
     * 
     * @param value     value to be verified    
     * @param errMsg    exception message to be thrown    
     */
    public static void assertNotEmpty(String value, String errMsg) {
        // Null and "" both fail. A whitespace-only string passes.
        assertTrue(value != null && !value.isEmpty(), errMsg);
    }
    
    public static void assertNotEmpty(Collection<?> coll, String errMsg) {
        // A null collection fails the same way an empty one does.
        assertTrue(coll != null && !coll.isEmpty(), errMsg);
    }
    
    /**
     * Verifies whether the given condition is true or not 
     * 
     * @param condition   condition to be verified    
     * @param errMsg      exception message to be thrown    
     */
    public static void assertTrue(boolean condition, String errMsg) {
        // Passing null as the success message means nothing is logged on success.
        assertTrue(condition, null, errMsg);
    }

    public static void assertTrue(boolean condition, String successMsg, String errMsg) {
        if (condition) {
            if (successMsg != null)
                logger.info(successMsg);
        } else {
            // A null errMsg is replaced so the thrown exception always carries a message.
            fail((errMsg != null) ? errMsg : "Assertion failed!");
        }
    }

    /**
     * Verifies whether the given condition is false or not 
     * 
     * @param condition   condition to be verified    
     * @param errMsg      exception message to be thrown    
     */
    public static void assertFalse(boolean condition, String errMsg) {
       assertTrue(!condition, errMsg);
    }

    /**
     * Throws the exception with the given message
     * 
     * @param errMsg   throws the exception with the given message
     */
    public static void fail(String errMsg) {
       // Every failing assertion in this class ends here, so callers never continue past a failed
       // check.
       throw new AssertException(errMsg);
    }

}
