/*
 * Declares no members, so an instance carries nothing beyond its type.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.eventbus;

public class EventBus_Error_reReuqestData {
}
