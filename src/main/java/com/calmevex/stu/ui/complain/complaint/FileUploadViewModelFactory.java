/*
 * Supplies FileUploadViewModel objects with no dependencies, so one shared factory serves every
 * request and each call builds a new view model.
 */
package com.calmevex.stu.ui.complain.complaint;

import dagger.internal.Factory;

public final class FileUploadViewModelFactory implements Factory<FileUploadViewModel> {
  private static final FileUploadViewModelFactory instance = new FileUploadViewModelFactory();

  public static FileUploadViewModelFactory getInstance() {
    return instance;
  }

  /**
   * Nothing is cached, so callers never share a view model through this method.
   */
  public static FileUploadViewModel create() {
    return new FileUploadViewModel();
  }

  @Override
  public FileUploadViewModel get() {
    return create();
  }
}
