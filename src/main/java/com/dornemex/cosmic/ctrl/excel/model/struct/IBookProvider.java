/*
 * Supplies a book's sheet count, name, per-index sheet proxies and active index, sets book
 * options, and fills a sheet from zipped bytes when it is loaded.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

/**
 * Feeds a book whose sheets load lazily (Book.Manager.getNewBookWithProvider).
 */
public interface IBookProvider
{
    int getSheetCount();

    String getBookName();

    SheetProxy getSheetProxy(int index);

    int getActiveSheetIndex();

    void initBookOptions(Book book);

    void loadSheet(Sheet sheet, byte[] zipBytes);
}
