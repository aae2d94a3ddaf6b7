INSERT OR IGNORE INTO UnicodeIds (book_name, url_id) VALUES ('101.mjbz', '1101');
INSERT OR IGNORE INTO UnicodeIds (book_name, url_id) VALUES ('102.mjbz', '1102');
INSERT OR IGNORE INTO UnicodeIds (book_name, url_id) VALUES ('103.mjbz', '1103');
INSERT OR IGNORE INTO UnicodeIds (book_name, url_id) VALUES ('104.mjbz', '1104');
INSERT OR IGNORE INTO UnicodeIds (book_name, url_id) VALUES ('105.mjbz', '1105');
INSERT OR IGNORE INTO UnicodeIds (book_name, url_id) VALUES ('102.pdf', '2102');
INSERT OR IGNORE INTO UnicodeIds (book_name, url_id) VALUES ('104.pdf', '2104');
