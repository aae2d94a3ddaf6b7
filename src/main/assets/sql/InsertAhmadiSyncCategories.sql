INSERT OR IGNORE INTO SyncCategory (MJCN, Name, P_MJCN, SortKey) VALUES (1, 'Category One', 0, 1);
INSERT OR IGNORE INTO SyncCategory (MJCN, Name, P_MJCN, SortKey) VALUES (2, 'Category Two', 0, 2);
INSERT OR IGNORE INTO SyncCategory (MJCN, Name, P_MJCN, SortKey) VALUES (11, 'Sub Category One A', 1, 1);
INSERT OR IGNORE INTO SyncCategory (MJCN, Name, P_MJCN, SortKey) VALUES (12, 'Sub Category One B', 1, 2);
