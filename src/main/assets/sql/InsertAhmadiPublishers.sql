INSERT OR IGNORE INTO Publisher (MJPN, Name, Introduction) VALUES (1, 'Publisher A', 'Introduction of Publisher A.');
INSERT OR IGNORE INTO Publisher (MJPN, Name, Introduction) VALUES (2, 'Publisher B', 'Introduction of Publisher B.');
