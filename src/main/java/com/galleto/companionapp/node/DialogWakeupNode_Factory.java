/*
 * Dagger factory for DialogWakeupNode, which has no dependencies. create returns one shared
 * factory, while get and both static helpers each construct a new node.
 */
package com.galleto.companionapp.node;

import dagger.internal.Factory;

public final class DialogWakeupNode_Factory implements Factory<DialogWakeupNode> {
  private static final DialogWakeupNode_Factory INSTANCE = new DialogWakeupNode_Factory();

  @Override
  public DialogWakeupNode get() {
    return provideInstance();
  }

  public static DialogWakeupNode provideInstance() {
    return new DialogWakeupNode();
  }

  public static DialogWakeupNode_Factory create() {
    return INSTANCE;
  }

  public static DialogWakeupNode newDialogWakeupNode() {
    return new DialogWakeupNode();
  }
}
