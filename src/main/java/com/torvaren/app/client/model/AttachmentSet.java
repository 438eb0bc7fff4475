/*
 * Groups attachments in a SparseArray keyed by int, next to a separate primary attachment and a
 * flag. All three are public fields for the caller to fill.
 */
package com.torvaren.app.client.model;

import android.util.SparseArray;

public class AttachmentSet {

    public boolean hasAttachments;
    public Attachment primaryAttachment;
    public SparseArray<Attachment> attachments;

}
