package com.torlelin.util.uniquexpath2;

/**
 * Constants keep declaration order, so reordering them changes their ordinal values and their
 * natural ordering.
 */
enum NecessityLevel {
    CHECKING, // when scanEnabled is disabled on properties, new nodes properties are compared with this one

    UNNECESSARY, // property cannot be used in block, when new node properties are compared with this one

    IDENTIFIER, // conditions by this node should not be used as is and should be used in conjunction with conditions from IDENTIFIERs
                // of nodes in same block, so they define parent-child relations between those IDENTIFIERs

    CONNECTOR,
}
