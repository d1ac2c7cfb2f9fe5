/*
 * Stand-in for the Umeng update SDK, which no registry serves: the update details passed to the
 * listener. The stand-in never has an update, so it carries nothing.
 */
package com.umeng.update;

public class UpdateResponse {
}
