/*
 * Lists the states a Wi-Fi connection can be marked with, from connected or failed to whether a
 * web response is known.
 */
package com.obvevan.engine.wifi;

public  enum ConnectionState
{
   Connected,
    
    Failed,
    
    WWWResponseKnown,
    
    WWWResponseUnknown,

}
